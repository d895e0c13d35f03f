/*
 * Replacement of the JieLi stream library's CommandHub: the command link to the dashcam. It keeps one TCP
 * connection, writes requests ("R|topic|code") and commands ("C|topic|code|value...") one line each, and hands
 * every reply line ("S|topic|code|value...") to its listener as a StateInfo.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.StateInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandHub {
    public interface OnLinkListener {
        void onState(StateInfo info);

        void onLinkLost();
    }

    private static CommandHub sInstance;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CommandHub-writer");
        t.setDaemon(true);
        return t;
    });
    private Socket socket;
    private OnLinkListener listener;

    public static synchronized CommandHub getInstance() {
        if (sInstance == null) {
            sInstance = new CommandHub();
        }
        return sInstance;
    }

    public void setOnLinkListener(OnLinkListener l) {
        listener = l;
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /** Opens the link (blocking) and starts reading replies; false when the dashcam does not answer. */
    public boolean connect(String host, int port) {
        close();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            return false;
        }
        synchronized (this) {
            socket = s;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "CommandHub-reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\\|", -1);
                if (f.length >= 3 && "S".equals(f[0]) && listener != null) {
                    listener.onState(new StateInfo(f[1], f[2], Arrays.copyOfRange(f, 3, f.length)));
                }
            }
        } catch (IOException ignored) {
            // the link is gone
        }
        boolean wasCurrent;
        synchronized (this) {
            wasCurrent = socket == s;
            if (wasCurrent) {
                socket = null;
            }
        }
        if (wasCurrent && listener != null) {
            listener.onLinkLost();
        }
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            socket = null;
        }
    }

    public void requestStatus(String topic, String cmd) {
        send("R|" + topic + "|" + cmd);
    }

    public void sendCommand(String topic, String cmd, String... params) {
        StringBuilder sb = new StringBuilder("C|").append(topic).append('|').append(cmd);
        for (String p : params) {
            sb.append('|').append(p);
        }
        send(sb.toString());
    }

    private void send(final String line) {
        final Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                    // the reader notices the lost link
                }
            }
        });
    }
}
