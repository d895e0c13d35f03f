/*
 * Keeps one process-wide link object for the dashcam. connect() opens CommandHub on a background
 * thread, then on the main thread linkChanged sets the application flags, requests a few status
 * codes and tells each registered screen. Replies arrive in onState, which records the first
 * parameter of every code and turns SD card replies into screen callbacks. It also saves ID and
 * login replies to preferences and broadcasts known codes as ACTION plus a name. onLinkLost and
 * disconnect clear the stored status and report the link as down. Screens hear nothing until they
 * register.
 */
package com.pelberix.bsjwifi.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.base.BaseActivity;
import com.pelberix.bsjwifi.util.Dbug;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The link to the dashcam: opens it through CommandHub, keeps the last value of every status code, broadcasts
 * "com.pelberix.wificar.player_&lt;name&gt;" with the StateInfo for each reply, and tells the open screens when
 * the link comes up or goes down and when the SD card is taken out.
 */
public class CommunicationService extends Service implements CommandHub.OnLinkListener {
    private static final String TAG = "CommunicationService";
    private static final String ACTION = "com.pelberix.wificar.player_";
    /**
     * Maps a status code to its broadcast suffix, which is also the extra key. A code missing here
     * is stored but not broadcast, except "0014", "0031" and "0032", which get names of their own
     * in onState.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        // Entries alternate code then name, so the array must keep an even length.
        String[] pairs = {"2000", "get_video_size_status", "2008", "get_sos_shake_status",
                "3101", "get_recording_voice_status", "2002", "get_looprecord_status", "2009", "get_heary_status",
                "3010", "get_detectdv_status", "3100", "get_deepvoice_status", "3001", "get_autoclose_status",
                "3002", "get_screensave_status", "3008", "get_sunny_status", "3000", "get_addsunny_status",
                "3006", "get_langunesetting_status", "1003", "get_whitebalance_status",
                "0010", "format_sdcard", "0004", "reset_device"};
        for (int i = 0; i < pairs.length; i += 2) {
            NAMES.put(pairs[i], pairs[i + 1]);
        }
    }

    private static CommunicationService sInstance;
    /**
     * Written by onState and read by getDeviceStatus. It is cleared whenever the link is closed or
     * lost, so null from getDeviceStatus means no reply since the last link came up.
     */
    private final Map<String, String> status = new ConcurrentHashMap<>();
    /**
     * Every loop over this list iterates a copy, so a screen may unregister itself inside a
     * callback without breaking the loop.
     */
    private final List<BaseActivity> screens = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MainApplication app = MainApplication.getApplication();

    /** One per Application (a new Application, as in a new process, gets a new link state). */
    public static synchronized CommunicationService getInstance() {
        // The instance is made here with new and is replaced when the application object changes.
        // Replacing it drops the registered screens and the stored status.
        if (sInstance == null || sInstance.app != MainApplication.getApplication()) {
            sInstance = new CommunicationService();
        }
        return sInstance;
    }

    public String getDeviceStatus(String cmd) {
        return status.get(cmd);
    }

    public boolean isLinked() {
        return CommandHub.getInstance().isConnected();
    }

    public void register(BaseActivity screen) {
        screens.add(screen);
    }

    public void unregister(BaseActivity screen) {
        screens.remove(screen);
    }

    /** Opens the link in the background at the address in the settings; the screens hear the result. */
    public void connect() {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(app);
        // Saved host and port take precedence; the resource values are used only when nothing is
        // saved.
        final String host = prefs.getString(PreferencesHelper.DASHCAM_HOST, app.getString(R.string.dashcam_host));
        final int port = prefs.getInt(PreferencesHelper.DASHCAM_PORT, app.getResources().getInteger(R.integer.dashcam_port));
        CommandHub.getInstance().setOnLinkListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connect call can block, so it runs on its own thread. The result is handed
                // back to the main thread before any screen is touched.
                final boolean ok = CommandHub.getInstance().connect(host, port);
                Dbug.i(TAG, "link to " + host + ":" + port + (ok ? " up" : " failed"));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed attempt marks that a reconnect is needed. On success
                        // linkChanged clears that mark again.
                        app.setIsNeedReconnect(!ok);
                        linkChanged(ok);
                    }
                });
            }
        }, "dashcam-connect").start();
    }

    /** Closes the link on purpose. */
    public void disconnect() {
        CommandHub.getInstance().close();
        status.clear();
        linkChanged(false);
    }

    /**
     * Runs on the main thread when called from connect and onLinkLost, and on the caller's thread
     * when called from disconnect. Offline mode and the real-camera flag are always set to
     * opposite values.
     */
    private void linkChanged(boolean up) {
        app.setIsOffLineMode(!up);
        app.setRealCamera(up);
        if (up) {
            app.setIsNeedReconnect(false);
            // Once the link is up, asks for "0027" plus the software and device IDs. The replies
            // come back through onState.
            CommandHub.getInstance().requestStatus("1", "0027");
            CommandHub.getInstance().requestStatus(ICommon.TOPIC_STATUS, ICommon.CMD_SOFT_ID);
            CommandHub.getInstance().requestStatus(ICommon.TOPIC_STATUS, ICommon.CMD_DEVICE_ID);
        }
        for (BaseActivity screen : new ArrayList<>(screens)) {
            // The second argument is 1 when the link is up and 2 when it is down.
            screen.onWiFiState(up, up ? 1 : 2);
            if (up) {
                screen.displayVideo();
            }
        }
    }

    @Override
    public void onState(StateInfo info) {
        String code = info.getCmdNumber();
        String[] p = info.getParam();
        // A reply with no parameters is stored as "".
        String value = p.length > 0 ? p[0] : "";
        status.put(code, value);
        // Code "0600" is handled whole here and never broadcast. Its second parameter is also
        // stored under "0027".
        if ("0600".equals(code)) {
            if (p.length > 1) {
                status.put("0027", p[1]);
            }
            // Any value other than "0" counts as a card present, including "" when the reply had
            // no parameters.
            final boolean in = !"0".equals(value);
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (BaseActivity screen : new ArrayList<>(screens)) {
                        screen.onSdcardStatue(in);
                    }
                }
            });
            return;
        }
        String name = NAMES.get(code);
        // The extra key normally equals the broadcast name; only "0014" uses a different key.
        String extra = name;
        if ("0014".equals(code)) {
            name = "special_data";
            extra = "special_state";
        } else if ("0031".equals(code) || "0032".equals(code)) {
            boolean ssid = "0031".equals(code);
            // Example: code "0031" with value "1" gives "change_ssid_success", and "0032" with "0"
            // gives "change_pwd_failed". The new value is saved only on success.
            name = (ssid ? "change_ssid" : "change_pwd") + ("1".equals(value) ? "_success" : "_failed");
            if ("1".equals(value) && p.length > 1) {
                saveLogin(ssid, p[1]);
            }
        } else if (ICommon.CMD_SOFT_ID.equals(code) || ICommon.CMD_DEVICE_ID.equals(code)) {
            // The IDs go to preferences. They are broadcast only if NAMES holds their code.
            PreferencesHelper.putStringValue(app, ICommon.CMD_SOFT_ID.equals(code) ? "soft_id" : "device_id", value);
        }
        if (name != null) {
            Intent intent = new Intent(ACTION + name);
            // For the change_ssid and change_pwd names the NAMES lookup is null, so the extra key
            // falls back to the broadcast name.
            intent.putExtra(extra == null ? name : extra, info);
            MainApplication.getApplication().sendBroadcast(intent);
        }
    }

    /** Keeps the dashcam's new name or password for the next link. */
    private void saveLogin(boolean ssid, String value) {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        // The current name and password are stored under fixed keys. The password is also stored
        // under the name itself, so each dashcam keeps its own password. With no known name, only
        // the fixed keys change.
        String name = ssid ? value : prefs.getString("cur_dev_ssid", null);
        String pwd = ssid ? prefs.getString("cur_dev_pwd", null) : value;
        SharedPreferences.Editor e = prefs.edit().putString("cur_dev_ssid", name).putString("cur_dev_pwd", pwd);
        if (name != null) {
            e.putString(name, pwd);
        }
        e.apply();
    }

    @Override
    public void onLinkLost() {
        // Cleared at once on the callback's thread, so no stale value is read before the
        // main-thread update runs.
        status.clear();
        main.post(new Runnable() {
            @Override
            public void run() {
                MainApplication.getApplication().setIsNeedReconnect(true);
                linkChanged(false);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
