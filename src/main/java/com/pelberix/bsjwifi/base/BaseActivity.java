/*
 * Base of the CarDVR screens. On create it registers with CommunicationService and, unless the
 * link is already up or a reconnect is pending, links using the last SSID and password kept in the
 * settings. Subclasses override the hooks onWiFiState, displayVideo, onSdcardStatue and
 * onItemClick. connectError, release and searchWiFiBySetting move the reconnect flag and the link.
 * onDestroy undoes the registration and closes the wait dialog.
 */
package com.pelberix.bsjwifi.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bigkoo.alertview.OnItemClickListener;
import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.ui.service.CommunicationService;
import com.pelberix.bsjwifi.util.Dbug;
import com.pelberix.bsjwifi.util.PreferencesHelper;

/**
 * The CarDVR part's screens: the device link (connect, disconnect, its state hooks), toasts and the wait dialog.
 */
public class BaseActivity extends FragmentActivity implements OnItemClickListener {
    protected MainApplication mApplication;
    /** Set once the screen is gone: late answers of the cloud are then dropped. */
    protected boolean isTimeOut;
    protected String mConnectingSSID;
    protected String mPassWord;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MainApplication.getApplication();
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(this);
        // The saved SSID wins; the phone's current WiFi name is only the default on a first run.
        mConnectingSSID = prefs.getString("cur_dev_ssid", currentSSID());
        mPassWord = prefs.getString("cur_dev_pwd", null);
        CommunicationService service = CommunicationService.getInstance();
        service.register(this);
        // Skipped while linked or while a reconnect is pending, so opening another screen never
        // starts a second link.
        if (!service.isLinked() && !mApplication.getIsNeedReconnect()) {
            connectDevice(mConnectingSSID, mPassWord);
        }
    }

    @Override
    protected void onDestroy() {
        isTimeOut = true;
        // Unregistering before super.onDestroy stops the service from calling into a closing
        // screen. Dismissing the dialog avoids leaking its window.
        CommunicationService.getInstance().unregister(this);
        hideProgressDialog();
        super.onDestroy();
    }

    private String currentSSID() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Android reports a known SSID wrapped in quotes; they are stripped so the name matches
        // the saved one.
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    /** Links to the dashcam whose WiFi this is, keeping its name and password for the next time. */
    public void connectDevice(String ssid, String password) {
        if (ssid != null) {
            // Stores the pair as the current device and also under the SSID itself, which keeps
            // one password per network name. A null ssid saves nothing but still links.
            PreferencesHelper.getSharedPreferences(this).edit().putString("cur_dev_ssid", ssid)
                    .putString("cur_dev_pwd", password).putString(ssid, password).apply();
        }
        CommunicationService.getInstance().connect();
    }

    public void disconnectDevice() {
        CommunicationService.getInstance().disconnect();
    }

    /** After the dashcam restarts (maybe under a new name), links to it again. */
    public void searchWiFiBySetting() {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(this);
        // Re-reads the settings, since they may have changed after onCreate, and falls back to the
        // values held in the fields.
        mConnectingSSID = prefs.getString("cur_dev_ssid", mConnectingSSID);
        mPassWord = prefs.getString("cur_dev_pwd", mPassWord);
        connectDevice(mConnectingSSID, mPassWord);
    }

    /** The link failed or was lost: work offline and link again when the user comes back to the live tab. */
    public void connectError() {
        // Both flags are set, so new screens skip linking until release clears the reconnect flag.
        mApplication.setIsOffLineMode(true);
        mApplication.setIsNeedReconnect(true);
        showToast(getString(R.string.please_connect));
    }

    /** Leaves the CarDVR part: drops the link and closes the screen; the next visit links as a first one. */
    public void release() {
        disconnectDevice();
        // Clearing the flag lets the next BaseActivity created link on its own in onCreate.
        mApplication.setIsNeedReconnect(false);
        finish();
    }

    /** The link came up (errorCode 1) or went down (errorCode 2). */
    public void onWiFiState(boolean currentState, int errorCode) {
        // Only logs here; subclasses override it to react to the link.
        Dbug.i(getClass().getSimpleName(), "link " + currentState + " " + errorCode);
    }

    /** The link is ready for the live view. */
    public void displayVideo() {
    }

    /** The dashcam's SD card is in (true) or out (false). */
    public void onSdcardStatue(boolean isIn) {
    }

    @Override
    public void onItemClick(Object o, int position) {
    }

    public void setTranslucen(int colorRes) {
        // Status bar colour exists from API 21; on older versions the bar keeps its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showProcessDialog() {
        // Keeps one dialog at a time: a new one is made only when none is showing.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading_wait));
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Set to null so the next show builds a fresh dialog.
            mProgressDialog = null;
        }
    }
}
