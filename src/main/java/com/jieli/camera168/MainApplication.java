/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context can
 * reach it through getApplication, which gives null before onCreate has run.
 */
package com.jieli.camera168;

import android.app.Application;

/**
 * The one Application of the app: the launcher's and the CarDVR part's MainApplication extend this one.
 */
public class MainApplication extends Application {
    private static MainApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static MainApplication getApplication() {
        return sApplication;
    }
}
