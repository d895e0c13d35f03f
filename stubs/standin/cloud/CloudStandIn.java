// Stand-in for the cloud API server of the CarDVR part (sign-in token, mobile records, firmware and app
// versions from its own folder, firmware/app/description files, pengci registration by device id),
// a small HTTP server on 127.0.0.1 that tests and the start command run in the same JVM.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudStandIn implements HttpHandler {
    private final File dir;
    private HttpServer server;
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> pengci = Collections.synchronizedSet(new HashSet<String>());
    /** Every call as received: its name plus its parameters. */
    public final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();

    /** dir holds soft/*.bfu (firmware; the last name is the newest) and app/<versionCode>.apk with app/<versionCode>.xml. */
    public CloudStandIn(File dir) {
        this.dir = dir;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The base URL that the app's "cloud_api_url" setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void registerPengci(String deviceId) {
        pengci.add(deviceId);
    }

    public List<String> callNames() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> c : calls) names.add(c.get("call"));
        return names;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/file/")) {
                File f = new File(dir, path.substring(6));
                if (!f.isFile() || path.contains("..")) {
                    reply(ex, 404, new byte[0]);
                } else {
                    reply(ex, 200, Files.readAllBytes(f.toPath()));
                }
            } else if (path.startsWith("/api/")) {
                Map<String, String> p = form(ex.getRequestBody());
                p.put("call", path.substring(5));
                calls.add(p);
                JSONObject r = answer(p);
                reply(ex, r == null ? 404 : 200, r == null ? new byte[0] : r.toString().getBytes("UTF-8"));
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JSONObject answer(Map<String, String> p) throws Exception {
        String call = p.get("call");
        JSONObject r = new JSONObject();
        if (call.equals("oauth")) {
            String uuid = p.get("uuid");
            if (uuid == null || uuid.isEmpty()) return r.put("error", "1");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, uuid);
            return r.put("error", "0").put("data", new JSONObject().put("token", token));
        }
        if (call.equals("pengci")) {
            return r.put("Successed", pengci.contains(p.get("device_id")));
        }
        if (!Arrays.asList("mobile_record", "soft_version", "app_version").contains(call)) return null;
        if (!tokens.containsKey(p.get("token"))) return r.put("error", "10002");
        r.put("error", "0");
        if (call.equals("soft_version")) {
            File soft = newest("soft", ".bfu", false);
            r.put("soft_id", soft == null ? "" : soft.getName().replace(".bfu", ""));
            if (soft != null) describe(r, "soft", soft);
        } else if (call.equals("app_version")) {
            File apk = newest("app", ".apk", true);
            if (apk != null) {
                String code = apk.getName().replace(".apk", "");
                r.put("app_id", code);
                describe(r, "app", apk);
                boolean desc = new File(apk.getParentFile(), code + ".xml").isFile();
                r.put("app_desc", desc ? fileUrl("app/" + code + ".xml") : "");
            }
        }
        return r;
    }

    private void describe(JSONObject r, String kind, File f) throws Exception {
        byte[] data = Files.readAllBytes(f.toPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b & 0xff));
        r.put(kind + "_url", fileUrl(kind + "/" + f.getName()));
        r.put(kind + "_size", String.valueOf(data.length));
        r.put(kind + "_hash", md5.toString());
    }

    private String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file/" + name;
    }

    private File newest(String sub, String ext, boolean numeric) {
        File[] files = new File(dir, sub).listFiles();
        File best = null;
        for (int i = 0; files != null && i < files.length; i++) {
            String n = files[i].getName();
            if (!n.endsWith(ext)) continue;
            if (best == null || (numeric ? Long.parseLong(n.replace(ext, "")) > Long.parseLong(best.getName().replace(ext, ""))
                    : n.compareTo(best.getName()) > 0)) best = files[i];
        }
        return best;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
