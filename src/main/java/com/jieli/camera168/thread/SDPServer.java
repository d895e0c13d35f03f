/*
 * Builds a session description for the playback stream from its codec, ports and rates, and serves
 * it on a loopback TCP port: each client that connects gets the whole text written once, then its
 * socket is closed. getSdp reads the current values at every accept, so rates and ports should be
 * set before a client connects. stopRunning closes the server socket to break the thread out of
 * accept.
 */
package com.jieli.camera168.thread;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the session description of the playback stream (RTP on the video and audio ports) to the player
 * at tcp://127.0.0.1:port. The port is a setting: system property "dv.port.<port>" (default the port itself).
 */
public class SDPServer extends Thread {
    private final int port;
    private final int rtsType;
    private int frameRate = 30, sampleRate = 8000, rtpVideoPort = 6666, rtpAudioPort = 1234;
    private volatile ServerSocket serverSocket;
    private volatile boolean running = true;

    public SDPServer(int port, int rtsType) {
        super("SDPServer");
        // E.g. new SDPServer(6789, 1) listens on 6789 unless the property for 6789 holds another
        // number; an unset or non-numeric property leaves 6789.
        this.port = Integer.getInteger("dv.port." + port, port);
        this.rtsType = rtsType;
    }

    /**
     * Zero or negative rates are ignored and the previous rate stays, whereas the port setters
     * take any value.
     */
    public void setFrameRate(int frameRate) { if (frameRate > 0) this.frameRate = frameRate; }
    public void setSampleRate(int sampleRate) { if (sampleRate > 0) this.sampleRate = sampleRate; }
    public void setRtpVideoPort(int port) { rtpVideoPort = port; }
    public void setRtpAudioPort(int port) { rtpAudioPort = port; }

    /** The SDP text: H.264 (rtsType 1) or JPEG video, 16-bit PCM audio. */
    public String getSdp() {
        // Payload type 96 is dynamic and needs the H264 rtpmap, 26 is the static JPEG type; any
        // rtsType but 1 takes the JPEG branch.
        String video = rtsType == 1 ? "m=video " + rtpVideoPort + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
                : "m=video " + rtpVideoPort + " RTP/AVP 26\r\na=rtpmap:26 JPEG/90000\r\n";
        // Lines end in CRLF as SDP requires; audio is declared mono at the sample rate, e.g. 8000
        // gives L16/8000/1.
        return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=playback\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" + video
                + "a=framerate:" + frameRate + "\r\nm=audio " + rtpAudioPort + " RTP/AVP 97\r\na=rtpmap:97 L16/" + sampleRate + "/1\r\n";
    }

    @Override
    public void run() {
        // Bound to loopback with a backlog of 4, so only local clients connect; try-with-resources
        // closes the server socket on every exit.
        try (ServerSocket server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress())) {
            serverSocket = server;
            // If stopRunning ran before the socket was published it found nothing to close, so the
            // thread ends here instead of blocking in accept.
            if (!running) return;
            while (running) {
                // Clients are served one at a time on this thread, each closed right after its
                // write.
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    out.write(getSdp().getBytes("UTF-8"));
                    out.flush();
                }
            }
        } catch (java.io.IOException ignored) {
            // closed by stopRunning, or the port is taken
        }
    }

    public void stopRunning() {
        running = false;
        // The volatile is read once into a local so the null check and the close use the same
        // socket.
        ServerSocket s = serverSocket;
        if (s != null) try { s.close(); } catch (java.io.IOException ignored) { }
    }
}
