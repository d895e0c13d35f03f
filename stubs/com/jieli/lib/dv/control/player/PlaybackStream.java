/*
 * Replacement of the camera library com.jieli.lib.dv.control (player.PlaybackStream): receives the camera's
 * playback stream (channel = the port the app names, args "play" or "download"; frame format in
 * connect.StreamChannel: info JSON {path,width,height,frameRate,sampleRate,duration,start}, JPEG video, PCM audio)
 * and hands it on: play mode to the player listeners and as RTP to 127.0.0.1 on the configured ports, download
 * mode to the download listener. Pausing stops reading, so the camera waits.
 */
package com.jieli.lib.dv.control.player;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.StreamChannel;
import com.jieli.lib.dv.control.model.MediaInfo;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaybackStream {
    public static final int TYPE_AUDIO = 1, TYPE_JPEG = 2;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnPlaybackListener> playerListeners = new CopyOnWriteArrayList<>();
    private OnProgressListener progressListener;
    private OnBufferingListener bufferingListener;
    private OnDownloadListener downloadListener;
    private volatile Socket socket;
    private volatile MediaInfo mediaInfo;
    private volatile boolean receiving, pausing, mute, buffering = true;
    private volatile long position;
    private int downloadDuration, rtpVideoPort, rtpAudioPort;

    public void setOnProgressListener(OnProgressListener l) { progressListener = l; }
    public void setOnBufferingListener(OnBufferingListener l) { bufferingListener = l; }
    public void setOnDownloadListener(OnDownloadListener l) { downloadListener = l; }
    public void setDownloadDuration(int seconds) { downloadDuration = seconds; }
    public void registerPlayerListener(OnPlaybackListener l) { if (l != null && !playerListeners.contains(l)) playerListeners.add(l); }
    public void unregisterPlayerListener(OnPlaybackListener l) { playerListeners.remove(l); }
    public void setMute(boolean mute) { this.mute = mute; }
    public void toggleBuffering(boolean on) { buffering = on; }
    public void configure(int rtpVideoPort, int rtpAudioPort) { this.rtpVideoPort = rtpVideoPort; this.rtpAudioPort = rtpAudioPort; }
    public boolean isStreamReceiving() { return receiving && !pausing; }
    public boolean isStreamPausing() { return receiving && pausing; }
    public MediaInfo getCurrentMediaInfo() { return mediaInfo; }
    /** Epoch ms of the last frame received. */
    public long getCurrentPosition() { return position; }

    public void create(int port, String ip) { create(port, ip, 0); }

    /** mode 3 = download. */
    public void create(final int port, final String ip, final int mode) {
        close();
        final boolean download = mode == 3;
        final Socket s = new Socket(); // a placeholder until the channel is open
        socket = s;
        receiving = true;
        pausing = false;
        mediaInfo = null;
        new Thread("PlaybackStream") {
            @Override
            public void run() {
                receive(s, ip, port, download);
            }
        }.start();
    }

    private void receive(Socket s, String ip, int port, boolean download) {
        boolean ended = false;
        DatagramSocket rtp = null;
        try {
            Socket channel = StreamChannel.open(ip, port, download ? "download" : "play", 5000);
            synchronized (this) {
                if (socket != s) { channel.close(); return; }
                socket = s = channel;
            }
            DataInputStream in = new DataInputStream(s.getInputStream());
            if (!download) rtp = new DatagramSocket();
            if (buffering) buffering(1);
            long firstTs = -1;
            int second = 0, seq = 0;
            final OnProgressListener pl = progressListener;
            if (pl != null) mainHandler.post(new Runnable() { public void run() { pl.onStart(); } });
            while (socket == s) {
                while (pausing && socket == s) Thread.sleep(50);
                StreamChannel.Frame f = StreamChannel.read(in);
                if (f == null) { ended = true; break; }
                byte[] data = f.data;
                long ts = f.timestamp;
                if (f.kind == StreamChannel.KIND_INFO) {
                    JSONObject o = new JSONObject(new String(data, "UTF-8"));
                    MediaInfo info = new MediaInfo();
                    info.setPath(o.optString("path"));
                    info.setWidth(o.optInt("width"));
                    info.setHeight(o.optInt("height"));
                    info.setFrameRate(o.optInt("frameRate"));
                    info.setSampleRate(o.optInt("sampleRate"));
                    info.setDuration(o.optInt("duration"));
                    info.setStartTime(o.optLong("start"));
                    mediaInfo = info;
                    position = info.getStartTime();
                    if (download) {
                        if (downloadListener != null) downloadListener.onStart();
                    } else {
                        for (OnPlaybackListener l : playerListeners) l.onUpdate(info);
                        state(1);
                        state(2);
                    }
                    continue;
                }
                boolean video = f.kind == StreamChannel.KIND_VIDEO;
                if (video) {
                    if (firstTs < 0) { firstTs = ts; if (buffering) buffering(0); }
                    position = ts;
                    int sec = (int) ((ts - firstTs) / 1000);
                    while (second < sec) {
                        final int value = ++second;
                        if (pl != null) mainHandler.post(new Runnable() { public void run() { pl.onProgress(value); } });
                    }
                }
                if (download) {
                    OnDownloadListener dl = downloadListener;
                    if (dl == null) continue;
                    if (video && downloadDuration > 0 && ts - firstTs >= downloadDuration * 1000L) {
                        dl.onProgress(1f);
                        break;
                    }
                    dl.onReceived(f.kind, data);
                    if (video && downloadDuration > 0) dl.onProgress(Math.min(1f, (ts - firstTs) / (downloadDuration * 1000f)));
                    continue;
                }
                for (OnPlaybackListener l : playerListeners) {
                    if (video) l.onVideo(f.kind, f.frameType, data, ts, seq); else l.onAudio(f.kind, f.frameType, data, ts, seq);
                }
                int rtpPort = video ? rtpVideoPort : mute ? 0 : rtpAudioPort;
                if (rtpPort > 0) {
                    byte[] p = new byte[12 + Math.min(data.length, 65000)];
                    p[0] = (byte) 0x80;
                    p[1] = (byte) (video ? 26 : 11);
                    p[2] = (byte) (seq >> 8);
                    p[3] = (byte) seq;
                    System.arraycopy(data, 0, p, 12, p.length - 12);
                    rtp.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), rtpPort));
                }
                seq++;
            }
            if (download && socket == s && downloadListener != null) downloadListener.onStop();
            if (pl != null) mainHandler.post(new Runnable() { public void run() { pl.onFinish(); } });
        } catch (Exception e) {
            if (socket == s) {
                if (download && downloadListener != null) downloadListener.onError(4101, "stream error: " + e);
                for (OnPlaybackListener l : playerListeners) l.onError(4101, String.valueOf(e));
            }
        } finally {
            if (rtp != null) rtp.close();
            try { s.close(); } catch (Exception ignored) { }
            boolean closedByApp = socket == null;
            if (socket == s) {
                socket = null;
                receiving = false;
                pausing = false;
            }
            if (!download && (ended || closedByApp)) state(5);
        }
    }

    private void state(int state) {
        for (OnPlaybackListener l : playerListeners) l.onStateChanged(state);
    }

    private void buffering(final int state) {
        final OnBufferingListener l = bufferingListener;
        if (l != null) mainHandler.post(new Runnable() { public void run() { l.onBuffering(state); } });
    }

    public void pauseStream() {
        if (isStreamReceiving()) {
            pausing = true;
            state(4);
        }
    }

    public void playStream() {
        if (isStreamPausing()) {
            pausing = false;
            state(2);
        }
    }

    public synchronized void close() {
        Socket s = socket;
        socket = null;
        receiving = false;
        pausing = false;
        if (s != null) try { s.close(); } catch (Exception ignored) { }
    }

    public void release() {
        close();
        playerListeners.clear();
        downloadListener = null;
        progressListener = null;
        bufferingListener = null;
    }
}
