// Replacement of the camera SDK's stream transport (com.jieli.lib.dv.control): opens a stream channel on the camera
// and reads/writes its frames. The wire format is described in stubs/standin/camera/CameraStandIn.java.
package com.jieli.lib.dv.control.connect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class StreamChannel {
    public static final int KIND_VIDEO = 1;
    public static final int KIND_AUDIO = 2;
    public static final int KIND_INFO = 3;

    private static volatile String sIp = "127.0.0.1";
    private static volatile int sPort = -1;

    private StreamChannel() {
    }

    /** Set by the command link when it connects: streams go to the same address and port. */
    public static void setDevice(String ip, int port) {
        sIp = ip;
        sPort = port;
    }

    /** Connects to the camera (ip null = the connected one) and asks for the channel (the port that the app names). */
    public static Socket open(String ip, int channel, String args, int soTimeout) throws IOException {
        if (sPort <= 0) throw new IOException("device not connected");
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(ip == null ? sIp : ip, sPort), 3000);
        socket.setSoTimeout(soTimeout);
        OutputStream out = socket.getOutputStream();
        out.write(("STREAM " + channel + (args == null ? "" : " " + args) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return socket;
    }

    public static final class Frame {
        public int kind;
        public int frameType;
        public long timestamp;
        public byte[] data;
    }

    /** Reads one frame, or returns null at the end of the stream. */
    public static Frame read(DataInputStream in) throws IOException {
        Frame f = new Frame();
        try {
            f.kind = in.readUnsignedByte();
        } catch (EOFException e) {
            return null;
        }
        f.frameType = in.readUnsignedByte();
        f.timestamp = in.readLong();
        int len = in.readInt();
        if (len < 0 || len > (8 << 20)) throw new IOException("bad frame length " + len);
        f.data = new byte[len];
        in.readFully(f.data);
        return f;
    }

    public static void write(DataOutputStream out, int kind, int frameType, long timestamp, byte[] data) throws IOException {
        out.writeByte(kind);
        out.writeByte(frameType);
        out.writeLong(timestamp);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }
}
