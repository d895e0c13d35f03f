// Replacement of the camera SDK's RealtimeStream (com.jieli.lib.dv.control): receives the camera's live stream
// on its stream channel and hands the frames to the listeners.
package com.jieli.lib.dv.control.player;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.StreamChannel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream {
    private final int netMode;
    private final List<OnRealTimeListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile Socket mSocket;
    private volatile boolean isReceiving;
    private Thread mThread;
    private int soTimeout = 5000;
    private int frameRate;
    private int sampleRate;
    private boolean useDeviceTimestamp;
    private long sequence;

    /** @param netMode 0: the app connects to the camera's address, 1: the camera's connected address is used */
    public RealtimeStream(int netMode) {
        this.netMode = netMode;
    }

    public void registerStreamListener(OnRealTimeListener l) {
        if (l != null && !mListeners.contains(l)) mListeners.add(l);
    }

    public void unregisterStreamListener(OnRealTimeListener l) {
        mListeners.remove(l);
    }

    public boolean isReceiving() {
        return isReceiving;
    }

    public void create(int port, String ip) {
        start(port, ip);
    }

    public void create(int port) {
        start(port, null);
    }

    public void useDeviceTimestamp(boolean use) {
        useDeviceTimestamp = use;
    }

    /** The RTP ports of the player's feed; nothing is forwarded in this replacement. */
    public void configure(int videoPort, int audioPort) {
    }

    public void setSoTimeout(int timeout) {
        soTimeout = timeout;
        Socket s = mSocket;
        try {
            if (s != null) s.setSoTimeout(timeout);
        } catch (IOException ignored) {
        }
    }

    public void setFrameRate(int rate) {
        frameRate = rate;
    }

    public void setSampleRate(int rate) {
        sampleRate = rate;
    }

    private synchronized void start(final int channel, final String ip) {
        if (isReceiving) return;
        isReceiving = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(channel, netMode == 0 ? ip : null);
            }
        }, "RealtimeStream-" + channel);
        mThread.start();
    }

    private void receive(int channel, String ip) {
        Socket socket = null;
        try {
            socket = StreamChannel.open(ip, channel, null, soTimeout);
            mSocket = socket;
            DataInputStream in = new DataInputStream(socket.getInputStream());
            postState(1);
            StreamChannel.Frame f;
            while (isReceiving && (f = StreamChannel.read(in)) != null) {
                long ts = useDeviceTimestamp ? f.timestamp : System.currentTimeMillis();
                long seq = sequence++;
                for (OnRealTimeListener l : mListeners) {
                    if (f.kind == StreamChannel.KIND_VIDEO) l.onVideo(f.kind, f.frameType, f.data, ts, seq);
                    else if (f.kind == StreamChannel.KIND_AUDIO) l.onAudio(f.kind, f.frameType, f.data, ts, seq);
                }
            }
        } catch (final IOException e) {
            if (isReceiving) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnRealTimeListener l : mListeners) l.onError(1, e.getMessage());
                    }
                });
            }
        } finally {
            isReceiving = false;
            closeQuietly(socket);
            postState(5);
        }
    }

    private void postState(final int state) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (OnRealTimeListener l : mListeners) l.onStateChanged(state);
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    public void close() {
        isReceiving = false;
        closeQuietly(mSocket);
        Thread t = mThread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        mThread = null;
    }
}
