/*
 * A dialog with name and password fields; subclasses hide one field through hasName or hasPwd and
 * replace submit. OK calls submit with both texts and then dismisses, while cancel only dismisses.
 * The base submit tells the listener which fields were filled, not whether the dashcam accepted
 * them, then sends 0031 and/or 0032 on topic "1". sendAndWait and onResult let subclasses wait for
 * the dashcam's broadcast answer instead.
 */
package com.pelberix.bsjwifi.ui.dialog;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.manager.ControlManager;

/** Changes the dashcam's WiFi name and/or password (0031, 0032); tells the listener which of them it asked for. */
public class ModifyDeviceDialog extends DialogFragment implements View.OnClickListener {
    public interface OnChangeListener {
        void ChangePwd(boolean isSuccess);

        void ChangeSsid(boolean isSuccess);
    }

    private OnChangeListener mListener;
    private EditText mEtName, mEtPwd;

    public static ModifyDeviceDialog newInstance() {
        return new ModifyDeviceDialog();
    }

    public void setOnEndListener(OnChangeListener listener) {
        mListener = listener;
    }

    protected boolean hasName() {
        return true;
    }

    protected boolean hasPwd() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bsj_dialog_modify, container, false);
        mEtName = (EditText) v.findViewById(R.id.modify_et_name);
        mEtPwd = (EditText) v.findViewById(R.id.modify_et_pwd);
        mEtName.setVisibility(hasName() ? View.VISIBLE : View.GONE);
        mEtPwd.setVisibility(hasPwd() ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.modify_rl_ok).setOnClickListener(this);
        v.findViewById(R.id.modify_rl_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_rl_ok) {
            submit(mEtName.getText().toString(), mEtPwd.getText().toString());
        }
        // Runs for either button, after submit, so the dialog never stays open while waiting.
        dismiss();
    }

    protected void submit(String name, String pwd) {
        if (mListener != null) {
            // The listener is called before any command is sent. An empty field gives false and
            // sends nothing.
            mListener.ChangeSsid(!name.isEmpty());
            mListener.ChangePwd(!pwd.isEmpty());
        }
        if (!name.isEmpty()) {
            ControlManager.getInstance().sendCommand("1", "0031", name);
        }
        if (!pwd.isEmpty()) {
            ControlManager.getInstance().sendCommand("1", "0032", pwd);
        }
    }

    /** Sends one change and waits for the dashcam's answer ("change_ssid"/"change_pwd" + _success/_failed). */
    protected void sendAndWait(String cmd, String value, final String result) {
        // The application context is used because the dialog is dismissed right after submit, and
        // the receiver must outlive it.
        final Context app = MainApplication.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first matching broadcast, so each call reports exactly one
                // result.
                app.unregisterReceiver(this);
                onResult(intent.getAction().endsWith("_success"));
            }
        };
        // Example: a result of "change_ssid" listens for
        // "com.pelberix.wificar.player_change_ssid_success" and the matching "_failed" action.
        IntentFilter filter = new IntentFilter("com.pelberix.wificar.player_" + result + "_success");
        filter.addAction("com.pelberix.wificar.player_" + result + "_failed");
        // Registered before sending, so an answer that comes back at once is not missed.
        app.registerReceiver(receiver, filter);
        ControlManager.getInstance().sendCommand("1", cmd, value);
    }

    /**
     * Empty here; the subclasses forward it to their own listener.
     */
    protected void onResult(boolean success) {
    }
}
