/*
 * Stand-in for the apps server behind Konfigurasi.getServer() (by default "http://apps.example/"),
 * which the About screen (TentangActivity) posts suggestions to and the app list (AppsActivity)
 * reads from. It is NOT the real server: it only answers the three routes the app calls, with data
 * from local files, and keeps suggestions in memory only.
 *
 * Start it from the project root (/work/main), JDK 17, no build needed:
 *   java stubs/server/appsserver/AppsServer.java [port] [dataDir]
 * Defaults: port 8080, dataDir stubs/server. It listens on 127.0.0.1 only.
 * In a JUnit test: new AppsServer(dir).start(0) returns the bound port; stop() shuts it down.
 * Point the app at it by setting Konfigurasi.server to "http://127.0.0.1:<port>/" (package-private,
 * so from a test in package com.landenia.bwi.softwarelaundry.config).
 *
 * Routes: GET myapp/allapps.php (from dataDir/myapp/apps.tsv: id, nama, deskripsi, icon per
 * line, tab separated, # lines skipped), GET myapp/gambar/<file> (dataDir/myapp/gambar/, image/png),
 * POST myapp/saran.php (form fields saran and app); anything else 404.
 */
package appsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsServer {
    private static final String GAMBAR = "/myapp/gambar/";

    private final File dataDir;
    private final List<Map<String, String>> saran = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public AppsServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The suggestions stored so far, oldest first, each with keys "saran" and "app". */
    public List<Map<String, String>> getSaran() {
        return new ArrayList<>(saran);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && "/myapp/allapps.php".equals(path)) {
                send(ex, 200, "application/json", allApps().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith(GAMBAR)) {
                gambar(ex, path.substring(GAMBAR.length()));
            } else if ("POST".equals(method) && "/myapp/saran.php".equals(path)) {
                saran(ex);
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private String allApps() throws IOException {
        File f = new File(dataDir, "myapp/apps.tsv");
        if (!f.isFile()) return "{\"sukses\":0,\"pesan\":\"Daftar aplikasi tidak ditemukan\"}";
        StringBuilder sb = new StringBuilder("{\"sukses\":1,\"myapp\":[");
        boolean first = true;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            if (c.length < 4) continue;
            sb.append(first ? "" : ",").append("{\"id\":").append(quote(c[0]))
              .append(",\"nama\":").append(quote(c[1]))
              .append(",\"deskripsi\":").append(quote(c[2]))
              .append(",\"icon\":").append(quote(c[3])).append('}');
            first = false;
        }
        return sb.append("]}").toString();
    }

    private void gambar(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, "myapp/gambar/" + name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")
                || !f.isFile()) {
            notFound(ex);
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
    }

    private void saran(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.putIfAbsent(k, v);
            }
        } catch (IllegalArgumentException e) { // malformed %-escape
            json(ex, 400, "{\"sukses\":0,\"pesan\":\"Data tidak valid\"}");
            return;
        }
        String s = form.get("saran"), app = form.get("app");
        if (s == null || s.isEmpty() || app == null || app.isEmpty()) {
            json(ex, 200, "{\"sukses\":0,\"pesan\":\"Data tidak lengkap\"}");
            return;
        }
        saran.add(Map.of("saran", s, "app", app));
        System.out.println("Saran [" + app + "]: " + s);
        json(ex, 200, "{\"sukses\":1}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON string literal with the required escapes. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch == '\n') sb.append("\\n");
            else if (ch == '\r') sb.append("\\r");
            else if (ch == '\t') sb.append("\\t");
            else if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        int bound = new AppsServer(dir).start(port);
        System.out.println("AppsServer (stand-in) listening on http://127.0.0.1:" + bound
                + "/ with data from " + dir.getAbsolutePath());
    }
}
