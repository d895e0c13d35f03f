// Stand-in for the launcher's update server: an HTTP server on 127.0.0.1 that answers the version text
// from its own setting of version and APK file, and serves that APK file.
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    public static final String VERSION_PATH = "/update";

    private final HttpServer server;
    private final String version;
    private final File apk;
    private volatile int requests;

    /** Starts serving on 127.0.0.1:port: version text at VERSION_PATH, the APK at "/" + its file name. */
    public UpdateServer(int port, String version, File apk) throws IOException {
        this.version = version;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL of the version text (what the "update_url" setting points at). */
    public String url() {
        return base() + VERSION_PATH;
    }

    /** How many version texts it has answered. */
    public int requests() {
        return requests;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        if (path.equals(VERSION_PATH)) {
            requests++;
            body = ("<update><address>" + apk.getName() + "," + version + "," + base() + "/" + apk.getName()
                    + "</address></update>").getBytes("UTF-8");
        } else if (path.equals("/" + apk.getName()) && apk.isFile()) {
            body = Files.readAllBytes(apk.toPath());
        } else {
            code = 404;
            body = ("no file " + path).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
