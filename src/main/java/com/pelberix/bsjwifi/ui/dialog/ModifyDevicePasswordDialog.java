/*
 * Hides the name field and, on OK, sends the password with 0032 through sendAndWait, waiting for
 * the change_pwd broadcasts; onResult passes the dashcam's answer to OnEnd. This setOnEndListener
 * overloads the base one, and the base listener goes unused because submit is overridden.
 */
package com.pelberix.bsjwifi.ui.dialog;

/** Changes the dashcam's WiFi password (0032) and tells the listener whether the dashcam took it. */
public class ModifyDevicePasswordDialog extends ModifyDeviceDialog {
    public interface mOnEndPwdListener {
        void OnEnd(boolean isEditSuccess);
    }

    private mOnEndPwdListener mOnEnd;

    public static ModifyDevicePasswordDialog newInstance() {
        return new ModifyDevicePasswordDialog();
    }

    public void setOnEndListener(mOnEndPwdListener listener) {
        mOnEnd = listener;
    }

    @Override
    protected boolean hasName() {
        return false;
    }

    @Override
    protected void submit(String name, String pwd) {
        sendAndWait("0032", pwd, "change_pwd");
    }

    @Override
    protected void onResult(boolean success) {
        if (mOnEnd != null) {
            mOnEnd.OnEnd(success);
        }
    }
}
