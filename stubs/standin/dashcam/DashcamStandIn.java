/*
 * Stand-in for the CarDVR dashcam's command port: a small server on 127.0.0.1 that keeps a value for each
 * settings code, its recording and SD card state and its WiFi name and password. It answers a status request
 * ("R|topic|code") with its value, changes it on a command ("C|topic|code|value") and answers with the new value
 * ("S|topic|code|value"); 0004 resets the settings, 0010 formats the card, 0035 restarts (drops every link),
 * 0014/0015 start/stop recording, 0031/0032 change the name/password; 0040/0041 read its firmware id and device id.
 */
package standin.dashcam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashcamStandIn {
    /** Settings codes and their factory values. */
    private static final String[][] DEFAULTS = {{"2000", "0"}, {"2008", "1"}, {"3101", "1"}, {"2002", "1"},
            {"2009", "0"}, {"3010", "0"}, {"3100", "1"}, {"3001", "0"}, {"3002", "0"}, {"3008", "0"}, {"3000", "3"},
            {"3006", "2"}, {"1003", "0"}};
    private final Map<String, String> settings = new HashMap<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;
    private boolean recording = true;
    private boolean sdcard = true;
    private int files = 3;
    private int restarts;
    private String ssid = "CarDVR-1234";
    private String password = "12345678";
    private String softId = "FW100";
    private String deviceId = "DEV0001";

    public DashcamStandIn() {
        reset();
    }

    private synchronized void reset() {
        for (String[] d : DEFAULTS) {
            settings.put(d[0], d[1]);
        }
    }

    /** Starts listening on 127.0.0.1 at the port (0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "dashcam-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                }, "dashcam-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                handle(s, line.split("\\|", -1));
            }
        } catch (IOException ignored) {
            // client gone
        } finally {
            clients.remove(s);
            closeQuietly(s);
        }
    }

    private void handle(Socket s, String[] f) throws IOException {
        if (f.length < 3) {
            return;
        }
        String topic = f[1];
        String code = f[2];
        String value = f.length > 3 ? f[3] : "";
        if ("R".equals(f[0])) {
            String v = status(code);
            if (v != null) {
                reply(s, topic, code, v);
            }
            return;
        }
        if (!"C".equals(f[0])) {
            return;
        }
        switch (code) {
            case "0014":
            case "0015":
                synchronized (this) {
                    recording = "0014".equals(code);
                }
                reply(s, topic, code, value);
                broadcast(topic, "0027", recording ? "1" : "0");
                break;
            case "0010":
                synchronized (this) {
                    if (sdcard) {
                        files = 0;
                    }
                }
                reply(s, topic, code, sdcard ? "1" : "0");
                break;
            case "0004":
                reset();
                reply(s, topic, code, "1");
                break;
            case "0031":
                boolean nameOk = value.trim().length() > 0 && value.length() <= 32;
                if (nameOk) {
                    setName(value);
                }
                reply(s, topic, code, nameOk ? "1|" + value : "0");
                break;
            case "0032":
                boolean pwdOk = value.length() >= 8 && value.length() <= 63;
                if (pwdOk) {
                    setPassword(value);
                }
                reply(s, topic, code, pwdOk ? "1|" + value : "0");
                break;
            case "0035":
                reply(s, topic, code, "1");
                restart();
                break;
            default:
                synchronized (this) {
                    if (!settings.containsKey(code) || !value.matches("\\d+")) {
                        return;
                    }
                    settings.put(code, value);
                }
                reply(s, topic, code, value);
        }
    }

    private synchronized String status(String code) {
        if ("0027".equals(code)) {
            return recording ? "1" : "0";
        }
        if ("0600".equals(code)) {
            return (sdcard ? "1" : "0") + "|" + (recording ? "1" : "0");
        }
        if ("0040".equals(code)) {
            return softId;
        }
        if ("0041".equals(code)) {
            return deviceId;
        }
        return settings.get(code);
    }

    private void reply(Socket s, String topic, String code, String value) throws IOException {
        OutputStream out = s.getOutputStream();
        synchronized (out) {
            out.write(("S|" + topic + "|" + code + "|" + value + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private void broadcast(String topic, String code, String value) {
        for (Socket c : snapshot()) {
            try {
                reply(c, topic, code, value);
            } catch (IOException ignored) {
                // its reader removes it
            }
        }
    }

    private List<Socket> snapshot() {
        synchronized (clients) {
            return new ArrayList<>(clients);
        }
    }

    /** A restart drops every link; the dashcam then accepts new ones. */
    private void restart() {
        synchronized (this) {
            restarts++;
        }
        for (Socket c : snapshot()) {
            closeQuietly(c);
        }
    }

    /** Puts the SD card in or takes it out, and tells every linked client (code 0600: card, recording). */
    public void setSdcard(boolean in) {
        synchronized (this) {
            sdcard = in;
        }
        broadcast("2", "0600", status("0600"));
    }

    public synchronized String get(String code) {
        return status(code);
    }

    public synchronized void set(String code, String value) {
        settings.put(code, value);
    }

    /** Sets the firmware id and device id it answers. */
    public synchronized void setIds(String soft, String device) {
        softId = soft;
        deviceId = device;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int getFiles() {
        return files;
    }

    public synchronized int getRestarts() {
        return restarts;
    }

    public synchronized String getName() {
        return ssid;
    }

    public synchronized void setName(String name) {
        ssid = name;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String pwd) {
        password = pwd;
    }

    public int linkCount() {
        return clients.size();
    }

    /** The lines the dashcam was sent, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // closed
        }
        for (Socket c : snapshot()) {
            closeQuietly(c);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // closed
        }
    }
}
