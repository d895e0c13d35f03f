/*
 * Each request method turns its arguments into name/value pairs and hands them to call, which runs
 * post on a new thread. post form-encodes the pairs and POSTs them to the base URL from the
 * settings plus the method name. The reply is parsed as JSON: an "error" of 10002 becomes
 * refresh(10002), and anything else becomes refresh(code, reply), both delivered through the
 * main-looper handler. Any failure is only printed, so the screen gets no callback. downloadSoft
 * runs separately and reports on its own thread.
 */
package com.pelberix.bsjwifi.prapi;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.base.baseinterface.IBaseActivity;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * The cloud API: each call is an HTTP POST to "base URL + name" in the background; the JSON reply comes back
 * on the main thread through IBaseActivity.refresh(code, reply), or refresh(10002) when the token has expired.
 */
public class ProjectAPI {
    /** Setting (PreferencesHelper) that holds the cloud API's base URL. */
    public static final String KEY_URL = "cloud_api_url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8090/api/";
    /**
     * Compared as text with the reply's "error" field. On a match the screen gets only this code,
     * not the request code or the reply.
     */
    public static final int CODE_LOGIN_EXPIRED = 10002;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void getOauth(IBaseActivity act, String uuid, int code) {
        call(act, code, "oauth", "uuid", uuid);
    }

    public void getUpdateMobileRecord(IBaseActivity act, String token, String uuid, String appVersion, String softId,
                                      String deviceId, String cid, int code) {
        call(act, code, "mobile_record", "token", token, "uuid", uuid, "app_version", appVersion, "soft_id", softId,
                "device_id", deviceId, "cid", cid);
    }

    public void getSoftVersionInfo(IBaseActivity act, String token, String uuid, String deviceId, String softId, int code) {
        call(act, code, "soft_version", "token", token, "uuid", uuid, "device_id", deviceId, "soft_id", softId);
    }

    public void getAPPVersionInfo(IBaseActivity act, String token, String uuid, String appVersion, int code) {
        call(act, code, "app_version", "token", token, "uuid", uuid, "app_version", appVersion);
    }

    /**
     * type is sent as its decimal text.
     */
    public void getPengciInfo(IBaseActivity act, int type, String deviceId, int code) {
        call(act, code, "pengci", "type", String.valueOf(type), "device_id", deviceId);
    }

    /** Downloads the firmware into VersionFiles/<softId>.bfu; it counts only when size and MD5 match. */
    public void downloadSoft(final IBaseActivity act, final String url, final String softId, final String size,
                             final String md5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The target path is worked out before the download, so it can be reported even
                // when the download fails.
                File file = new File(Environment.getExternalStorageDirectory(), "com.pelberix.wifi/VersionFiles/" + softId + ".bfu");
                boolean ok = false;
                try {
                    byte[] data = read(new URL(url).openStream());
                    // Size is compared as decimal text: a 1048576-byte file needs size "1048576".
                    // The MD5 check ignores case. A null size or md5 fails, and nothing is written
                    // unless both match.
                    if (String.valueOf(data.length).equals(size) && md5Hex(data).equalsIgnoreCase(md5)) {
                        file.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        out.write(data);
                        out.close();
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called on this background thread, not through mHandler, with ok false after any
                // mismatch or error.
                act.onDownloadSoft(ok, file.getAbsolutePath(), softId);
            }
        }).start();
    }

    private void call(final IBaseActivity act, final int code, final String name, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String reply = post(MainApplication.getApplication(), name, params);
                    // optString gives "" when "error" is absent. A reply that is not JSON throws
                    // here and ends in the catch below.
                    final boolean expired = String.valueOf(CODE_LOGIN_EXPIRED).equals(new JSONObject(reply).optString("error"));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (expired) {
                                act.refresh(CODE_LOGIN_EXPIRED);
                            } else {
                                act.refresh(code, reply);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only printed: the screen gets no refresh for a failed request.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** POSTs name=value pairs, form-encoded, to the API's method and gives the reply text. */
    public static String post(Context ctx, String name, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        // The i + 1 < length test drops a trailing name that has no value. A null value is sent
        // empty, and names are not encoded. Example: ("token", "a b", "uuid", null) gives
        // "token=a+b&uuid=".
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        String base = PreferencesHelper.getSharedPreferences(ctx).getString(KEY_URL, DEFAULT_URL);
        // The method name is appended directly, so the stored base URL must end with "/".
        HttpURLConnection conn = (HttpURLConnection) new URL(base + name).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply surfaces as an
            // IOException.
            return new String(read(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            // Copies in 8 KB chunks until read returns -1. The stream is closed even when reading
            // fails.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Masking to 0..255 keeps each byte to two digits: -1 gives "ff". The result is 32
            // lowercase hex letters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
