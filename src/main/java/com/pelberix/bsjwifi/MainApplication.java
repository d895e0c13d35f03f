/*
 * Adds link flags to the one Application. getApplication casts the base instance, so it works only
 * when this subclass is the running Application. Screens read and set the flags: offline mode
 * starts true, and the reconnect flag decides whether BaseActivity links on create.
 */
package com.pelberix.bsjwifi;

/**
 * The CarDVR part's view of the one Application: the state of the dashcam link.
 */
public class MainApplication extends com.jieli.camera168.MainApplication {
    private boolean isOffLineMode = true;
    /**
     * Set by BaseActivity.connectError and cleared by release. While it is set, a newly created
     * screen does not start a link by itself.
     */
    private boolean isNeedReconnect;
    private boolean isRealCamera;
    private boolean isRegisterPengci;

    public static MainApplication getApplication() {
        return (MainApplication) com.jieli.camera168.MainApplication.getApplication();
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public boolean getIsOffLineMode() {
        return isOffLineMode;
    }

    public void setIsOffLineMode(boolean offLineMode) {
        isOffLineMode = offLineMode;
    }

    public boolean getIsNeedReconnect() {
        return isNeedReconnect;
    }

    public void setIsNeedReconnect(boolean needReconnect) {
        isNeedReconnect = needReconnect;
    }

    public boolean isRealCamera() {
        return isRealCamera;
    }

    public void setRealCamera(boolean realCamera) {
        isRealCamera = realCamera;
    }

    public boolean getIsRegisterPengci() {
        return isRegisterPengci;
    }

    public void setIsRegisterPengci(boolean registerPengci) {
        isRegisterPengci = registerPengci;
    }
}
