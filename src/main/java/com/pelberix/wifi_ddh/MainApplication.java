/*
 * Runs the parent's start-up, then initialises xUtils and reads the launcher settings, in that
 * order, before any download or request can use them.
 */
package com.pelberix.wifi_ddh;

import org.xutils.x;

/**
 * The Application named by the manifest: one instance for the launcher, the CarDVR part and the camera part.
 */
public class MainApplication extends com.pelberix.bsjwifi.MainApplication {

    public static MainApplication getApplication() {
        return (MainApplication) com.jieli.camera168.MainApplication.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        TrackingApiConfig.load(this);
    }
}
