/*
 * Hides the password field and, on OK, sends the name with 0031 through sendAndWait, waiting for
 * the change_ssid broadcasts; onResult passes the dashcam's answer to OnEnd. This setOnEndListener
 * overloads the base one, and the base listener goes unused because submit is overridden.
 */
package com.pelberix.bsjwifi.ui.dialog;

/** Changes the dashcam's WiFi name (0031) and tells the listener whether the dashcam took it. */
public class ModifyDeviceNameDialog extends ModifyDeviceDialog {
    public interface OnEndListener {
        void OnEnd(boolean isEditSuccess);
    }

    private OnEndListener mOnEnd;

    public static ModifyDeviceNameDialog newInstance() {
        return new ModifyDeviceNameDialog();
    }

    public void setOnEndListener(OnEndListener listener) {
        mOnEnd = listener;
    }

    @Override
    protected boolean hasPwd() {
        return false;
    }

    @Override
    protected void submit(String name, String pwd) {
        sendAndWait("0031", name, "change_ssid");
    }

    @Override
    protected void onResult(boolean success) {
        if (mOnEnd != null) {
            mOnEnd.OnEnd(success);
        }
    }
}
