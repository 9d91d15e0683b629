// Replacement server: the file store. PUT /files/<key> stores raw bytes (logged in); GET /files/<key> serves stored files and the data folder's files.
package com.obnetia.juer.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FileApi {
    /** key -> bytes, the uploads */
    public final Map<String, byte[]> stored = new HashMap<>();
    private final JuerServer server;

    FileApi(JuerServer server) {
        this.server = server;
        server.files = this;
        server.http.createContext("/files/", this::serve);
    }

    /** The URL a stored key is served at. */
    public String url(String key) {
        return server.base + "files/" + key;
    }

    /** The bytes under the key: an upload, else the data folder's file, else null. */
    public byte[] get(String key) throws IOException {
        byte[] b = stored.get(key);
        File f = new File(JuerServer.DATA, "files/" + key);
        return b != null ? b : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private void serve(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] body = JuerServer.readAll(ex.getRequestBody());
        if (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")) {
            // a change: only within a session
            if (new Req(server, ex.getRequestURI().getPath(), null, JuerServer.cookie(ex, "sid")).userOrNull() == null) {
                JuerServer.send(ex, 401, "text/plain;charset=utf-8", "请先登录".getBytes("UTF-8"));
                return;
            }
            stored.put(key, body);
            JuerServer.send(ex, 200, "text/plain;charset=utf-8", url(key).getBytes("UTF-8"));
            return;
        }
        byte[] b = get(key);
        if (b == null) {
            JuerServer.send(ex, 404, "text/plain", new byte[0]);
        } else {
            JuerServer.send(ex, 200, type(key), b);
        }
    }

    static String type(String key) {
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "lrc": case "txt": return "text/plain;charset=utf-8";
            case "html": return "text/html;charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }
}
