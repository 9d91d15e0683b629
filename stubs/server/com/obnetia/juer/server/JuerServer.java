// Replacement backend server: the JDK's HttpServer on localhost, state in memory, replies in the app's envelope.
package com.obnetia.juer.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JuerServer {
    /** A route: reads the request, returns the reply's data or throws req.fail(message). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** The data folder: catalog.json and files/. */
    public static final File DATA = new File("stubs/server/data");

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final HttpServer http;
    public final int port;
    /** This server's base URL, "http://localhost:<port>/": the app's HOST. */
    public final String base;
    public final Catalog catalog;
    /** path (as in Constants, without HOST) -> handler */
    public final Map<String, Handler> routes = new HashMap<>();
    /** session id -> user id */
    public final Map<String, String> sessions = new HashMap<>();
    public FileApi files;

    private JuerServer(int port) throws IOException {
        // The default executor runs one exchange at a time, so the state needs no locks.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        base = "http://localhost:" + this.port + "/";
        catalog = Catalog.load(base);
        http.createContext("/", this::serve);
        // Each area registers its routes here: one class per area, one line each.
        new FileApi(this);
        new HomeApi(this);
        new MusicApi(this);
        new WorkApi(this);
        new UserApi(this);
        new VideoApi(this);
        new LiveApi(this);
        new ImApi(this);
        new CommunityApi(this);
        new SearchApi(this);
    }

    /** Starts a server on the port (0: a free one). */
    public static JuerServer start(int port) throws IOException {
        JuerServer s = new JuerServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route; the path is the Constants URL without HOST, e.g. "info/foucs/homePage". */
    public void route(String path, Handler h) {
        routes.put("/" + path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        int code = 200;
        Req req = null;
        try {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            req = new Req(this, ex.getRequestURI().getPath(), params, cookie(ex, "sid"));
            Handler h = routes.get(req.path);
            if (h == null) {
                code = 404;
                throw req.fail("no such route: " + req.path);
            }
            Object data = h.handle(req);
            reply.put("status", 1);
            reply.put("message", "ok");
            reply.put("data", data);
            reply.put("total", req.total != null ? req.total
                    : data instanceof Collection ? ((Collection<?>) data).size() : 0);
        } catch (Req.Fail f) {
            reply.put("status", 0);
            reply.put("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply.put("status", 0);
            reply.put("message", String.valueOf(e));
        }
        if (req != null && req.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
        }
        send(ex, code, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** Serves on the port of property juer.port (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        JuerServer s = start(Integer.getInteger("juer.port", 8080));
        System.out.println("Juer replacement server at " + s.base);
    }
}
