/*
 * Owns the single command link to the camera. connect starts an attempt on its own thread, tagged
 * with a generation number; that thread retries refused connects, asks three topics, waits for
 * their answers, then publishes socket, writer and a one-thread sender under the object lock,
 * reports STATE_CONNECTED and stays reading until the link ends. sendCommand queues writes on the
 * sender; responses, notifications and state changes are all posted to the main Handler, and
 * mOrder keeps a command's response ahead of the camera's answer. disconnect bumps the generation
 * so a running attempt quits silently.
 */
package com.jieli.camera168.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jieli.camera168.util.JL_Log;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.lib.dv.control.connect.StreamChannel;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.utils.Code;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The command link to the camera: a socket to the address and port of the settings "camera_ip" and
 * "camera_port" (the wire protocol is in stubs/standin/camera/CameraStandIn.java). Commands are sent in order on a
 * worker thread; their SendResponse, the camera's notifications and state changes come on the main thread, in the
 * order in which they happened.
 */
public class ClientManager {
    public static final String KEY_CAMERA_IP = "camera_ip";
    public static final String KEY_CAMERA_PORT = "camera_port";
    public static final String DEFAULT_IP = "127.0.0.1";
    public static final int DEFAULT_PORT = 3333;
    public static final int STATE_CONNECTED = 0, STATE_DISCONNECTED = 1, STATE_CONNECT_FAILED = 2;
    /** The camera's server may come up a moment after its WiFi: a refused connection is tried again. */
    private static final int CONNECT_ATTEMPTS = 3, RETRY_DELAY_MS = 1000;
    private static final String TAG = "ClientManager";
    private static ClientManager sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so the main-thread loops over callbacks can run while callbacks register or
     * unregister.
     */
    private final List<EventCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /** Held while a command is written and its response posted, so that the answer is posted after it. */
    private final Object mOrder = new Object();
    /**
     * Volatile because the connect thread writes these while the sender, the reader and callers
     * read them without the lock.
     */
    private volatile Socket mSocket;
    private volatile Writer mWriter;
    private volatile String mConnectedIp;
    private volatile boolean isConnecting;
    /** Bumped by each connect and disconnect, so that an older attempt neither links nor reports. */
    private int mGeneration;
    /** Told the outcome of the current attempt only. */
    private final List<EventCallback> mPending = new ArrayList<>();
    /**
     * Made on each successful link and shut down by release; null whenever there is no link, which
     * is how sendCommand knows to fail at once.
     */
    private ExecutorService mSender;

    public static synchronized ClientManager getInstance() {
        if (sInstance == null) sInstance = new ClientManager();
        return sInstance;
    }

    public void registerEventCallback(EventCallback callback) {
        // The contains check keeps a callback from being told twice.
        if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void unregisterEventCallback(EventCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean isClientConnected() {
        // True only between publishing a link and releasing it; during an attempt this is still
        // false.
        return mConnectedIp != null;
    }

    public String getClientConnectedIpAddress() {
        return mConnectedIp;
    }

    /**
     * Connects to the camera of the settings (nothing when connected or connecting). The camera is asked its
     * description, card and record state before STATE_CONNECTED is told, so these are known from then on.
     *
     * @param once told only the outcome of this attempt (STATE_CONNECTED or STATE_CONNECT_FAILED), may be null
     */
    public synchronized void connect(Context context, final EventCallback once) {
        // Already connected: only the once callback hears it, posted so it is still told on the
        // main thread, after this call returns.
        if (isClientConnected()) {
            if (once != null) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        once.onStateChanged(STATE_CONNECTED);
                    }
                });
            }
            return;
        }
        // A caller arriving during an attempt joins its pending list and is told that attempt's
        // outcome instead of starting another.
        if (once != null) mPending.add(once);
        if (isConnecting) return;
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(context);
        final String ip = sp.getString(KEY_CAMERA_IP, DEFAULT_IP);
        final int port = sp.getInt(KEY_CAMERA_PORT, DEFAULT_PORT);
        isConnecting = true;
        // Set under the object lock, so a racing connect or disconnect sees the flag and
        // generation together.
        final int generation = ++mGeneration;
        // The blocking socket work runs off the caller's thread; the generation travels with it so
        // the thread can tell when it was superseded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                link(ip, port, generation);
            }
        }, "ClientManager-connect").start();
    }

    /**
     * Synchronized because mGeneration is a plain int changed under the same lock.
     */
    private synchronized boolean isCurrent(int generation) {
        return generation == mGeneration;
    }

    private void link(String ip, int port, int generation) {
        Socket socket = new Socket();
        try {
            // With CONNECT_ATTEMPTS 3, a failure on tries 1 and 2 waits 1000 ms each and a third
            // failure is thrown; a disconnect in between stops the retries early.
            for (int attempt = 1; ; attempt++) {
                try {
                    socket.connect(new InetSocketAddress(ip, port), 3000);
                    break;
                } catch (IOException e) {
                    if (attempt >= CONNECT_ATTEMPTS || !isCurrent(generation)) throw e;
                    // A socket whose connect failed cannot be reused, so each retry gets a new
                    // one.
                    socket = new Socket();
                    Thread.sleep(RETRY_DELAY_MS);
                }
            }
            // The 5 s read timeout bounds the wait for the three answers; it is cleared once the
            // link is made so the reader can wait for notifications indefinitely.
            socket.setSoTimeout(5000);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String[] asked = {"DEVICE_DESC", "SD_STATUS", "VIDEO_CTRL"};
            for (String topic : asked) writer.write(line("GET", topic, null));
            writer.flush();
            // Each line whose topic is one of the three adds one, so the loop ends after three
            // such lines; unparseable lines are skipped, but every parsed line is stored.
            for (int answered = 0; answered < asked.length; ) {
                String text = reader.readLine();
                if (text == null) throw new IOException("closed");
                NotifyInfo info = parse(text);
                if (info == null) continue;
                // The handshake answers are stored here on the connect thread, before any callback
                // can learn of the link.
                DeviceInfoManager.getInstance().update(ip, info);
                for (String topic : asked) if (topic.equals(info.getTopic())) answered++;
            }
            socket.setSoTimeout(0);
            List<EventCallback> once;
            synchronized (this) {
                // Checked again under the lock: a disconnect during the handshake bumped the
                // generation, and then the link is dropped instead of published.
                if (generation != mGeneration) throw new IOException("cancelled");
                // The stream channel is pointed at the same camera before anyone is told of the
                // connection.
                StreamChannel.setDevice(ip, port);
                mSocket = socket;
                mWriter = writer;
                mSender = Executors.newSingleThreadExecutor();
                mConnectedIp = ip;
                isConnecting = false;
                // Taken under the same lock, so a connect arriving now either joins this outcome
                // or finds the link already up.
                once = takePending();
            }
            // Posted before reading starts, and read posts through the same Handler, so
            // STATE_CONNECTED reaches the main thread before the first notification.
            postState(STATE_CONNECTED, once);
            // The connect thread becomes the reader and stays here until the link ends.
            read(socket, reader, ip);
        } catch (IOException | InterruptedException e) {
            JL_Log.e(TAG, "connect failed: " + e);
            // The socket is closed on every failure, including a link that was made and then
            // cancelled.
            close(socket);
            List<EventCallback> once;
            synchronized (this) {
                // A superseded attempt stays silent: disconnect cleared its pending callbacks, and
                // any now waiting belong to a newer attempt.
                if (generation != mGeneration) return;
                isConnecting = false;
                once = takePending();
            }
            postState(STATE_CONNECT_FAILED, once);
        }
    }

    private void read(Socket socket, BufferedReader reader, final String ip) {
        try {
            String text;
            while ((text = reader.readLine()) != null) {
                final NotifyInfo info = parse(text);
                if (info == null) continue;
                // Posted under mOrder, the lock a command holds from its write until its response
                // is posted, so an answer read after a write is queued behind that command's
                // response.
                synchronized (mOrder) {
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stored on the main thread here, unlike the handshake answers stored
                            // on the connect thread.
                            DeviceInfoManager.getInstance().update(ip, info);
                            for (EventCallback c : mCallbacks) c.onNotify(info);
                        }
                    });
                }
            }
        } catch (IOException e) {
            JL_Log.w(TAG, "link ended: " + e);
        }
        // Compared with the published socket: after disconnect or a newer link mSocket differs,
        // and this ending is not reported.
        if (socket == mSocket) {
            // the camera dropped the link (not our own disconnect)
            release();
            DeviceInfoManager.getInstance().clear(ip);
            // Only the registered callbacks hear of the drop; the empty list means no once
            // callbacks.
            postState(STATE_DISCONNECTED, new ArrayList<EventCallback>());
        }
    }

    /** Ends the link (and any attempt to make one) without telling the callbacks (the app leaves the camera). */
    public void disconnect() {
        // Read before release clears it, so the stored info of the right camera is cleared.
        String ip = mConnectedIp;
        synchronized (this) {
            // The bump makes a running attempt fail its isCurrent and publish checks and leave
            // without reporting.
            mGeneration++;
            isConnecting = false;
            mPending.clear();
        }
        release();
        DeviceInfoManager.getInstance().clear(ip);
    }

    private synchronized void release() {
        Socket s = mSocket;
        mSocket = null;
        mWriter = null;
        mConnectedIp = null;
        // shutdownNow drops commands still queued, and their responses are then never posted.
        if (mSender != null) mSender.shutdownNow();
        mSender = null;
        // Closing the socket ends the reader's readLine, either with an exception or end of
        // stream.
        close(s);
    }

    private static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    private List<EventCallback> takePending() {
        // Copied so the list can go to the main thread while mPending is reused under the lock.
        List<EventCallback> once = new ArrayList<>(mPending);
        mPending.clear();
        return once;
    }

    private void postState(final int state, final List<EventCallback> once) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                // Once callbacks are told first, then the registered ones; a callback in both
                // lists hears the state twice.
                for (EventCallback c : once) c.onStateChanged(state);
                for (EventCallback c : mCallbacks) c.onStateChanged(state);
            }
        });
    }

    private static String line(String op, String topic, Map<String, String> params) {
        JSONObject o = new JSONObject();
        try {
            // A null map becomes an empty param object, so every line carries op, topic and param;
            // e.g. line("GET", "DEVICE_DESC", null) gives one JSON object with an empty param,
            // ending in a newline.
            o.put("op", op).put("topic", topic).put("param", new JSONObject(params == null ? new HashMap<String, String>() : params));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString() + "\n";
    }

    private static NotifyInfo parse(String text) {
        try {
            JSONObject o = new JSONObject(text);
            Map<String, String> params = new HashMap<>();
            JSONObject p = o.optJSONObject("param");
            if (p != null) {
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, p.getString(k));
                }
            }
            // A missing topic reads as an empty string and a missing errorType as 0, so a bare
            // line looks like success.
            return new NotifyInfo(o.optString("topic"), o.optInt("errorType"), params);
        } catch (JSONException e) {
            // A bad line is logged and skipped by the callers, not taken as a broken link.
            JL_Log.w(TAG, "bad notify: " + text);
            return null;
        }
    }

    /**
     * Sends one command ("PUT" changes, "GET" asks); the response is 1 when it was sent, else
     * Code.ERROR_SEND_FAILED. The camera answers with a notification of the same topic.
     */
    public synchronized void sendCommand(final String op, final String topic, final Map<String, String> params,
                                         final SendResponse response) {
        // Read under the object lock, so a command either joins the current link's queue or fails
        // at once.
        final ExecutorService sender = mSender;
        if (sender == null) {
            respond(response, Code.ERROR_SEND_FAILED);
            return;
        }
        // One thread runs all commands, so they are written in the order sendCommand was called.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mOrder) {
                    int code = Code.SUCCESS;
                    try {
                        Writer w = mWriter;
                        // The writer can be null when release ran after this task was queued.
                        if (w == null) throw new IOException("not connected");
                        w.write(line(op, topic, params));
                        w.flush();
                    } catch (IOException e) {
                        code = Code.ERROR_SEND_FAILED;
                    }
                    // Posted while mOrder is still held, which is what orders it before the
                    // camera's answer in read.
                    respond(response, code);
                }
            }
        });
    }

    private void respond(final SendResponse response, final int code) {
        if (response == null) return;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Pairs keys with values; an odd last argument is ignored, e.g. params("a", "1", "b")
        // gives {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    public void requestDeviceDesc(SendResponse response) {
        sendCommand("GET", "DEVICE_DESC", null, response);
    }

    /** Opens the live stream of the front (1) or rear camera. */
    public void openRTStream(int cameraType, int rtsType, int width, int height, int frameRate, SendResponse response) {
        // Any cameraType but 1 takes the rear topics.
        sendCommand("PUT", cameraType == 1 ? "OPEN_RT_STREAM" : "OPEN_PULL_RT_STREAM", params("rts_type",
                String.valueOf(rtsType), "w", String.valueOf(width), "h", String.valueOf(height), "fps",
                String.valueOf(frameRate)), response);
    }

    public void closeRTStream(int cameraType, SendResponse response) {
        sendCommand("PUT", cameraType == 1 ? "CLOSE_RT_STREAM" : "CLOSE_PULL_RT_STREAM", null, response);
    }

    public void takePhoto(SendResponse response) {
        sendCommand("PUT", "PHOTO_CTRL", null, response);
    }

    public void recordVideo(boolean start, SendResponse response) {
        sendCommand("PUT", "VIDEO_CTRL", params("status", start ? "1" : "0"), response);
    }

    /** Plays a file of the camera's card from offset (s) on the playback channel. */
    public void startPlayback(String path, int offset, SendResponse response) {
        sendCommand("PUT", "TIME_AXIS_PLAY", params("path", path, "offset", String.valueOf(offset)), response);
    }

    /** Playback speed level 0..4 (x1 to x16). */
    public void fastForward(int level, SendResponse response) {
        sendCommand("PUT", "TIME_AXIS_FAST_PLAY", params("level", String.valueOf(level)), response);
    }

    /** Playback state: 0 play, 1 pause, 2 stop. */
    public void changePlaybackState(int state, SendResponse response) {
        sendCommand("PUT", "TIME_AXIS_PLAY_CTRL", params("status", String.valueOf(state)), response);
    }
}
