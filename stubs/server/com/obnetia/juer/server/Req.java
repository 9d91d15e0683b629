// Replacement server: one request as a route handler sees it (params, session, paging, failure).
package com.obnetia.juer.server;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Req {
    /** A handler throws this (see fail) to answer {"status":0,"message":...}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    public final JuerServer server;
    public final String path;
    /** GET query and POST form params, merged. */
    public final Map<String, String> params;
    /** The session id from the "sid" cookie, or null. */
    String sid;
    /** A new session cookie to send back (set by login and logout). */
    String setCookie;
    /** The "total" of the reply; when not set, the size of a list reply. */
    Integer total;

    Req(JuerServer server, String path, Map<String, String> params, String sid) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.sid = sid;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? def : Integer.parseInt(v.trim());
    }

    /** A parameter the request must carry. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw fail("缺少参数 " + name);
        }
        return v;
    }

    public Fail fail(String message) {
        return new Fail(message);
    }

    /** The session's user, or null when nobody is logged in. */
    public Catalog.User userOrNull() {
        String id = sid == null ? null : server.sessions.get(sid);
        return id == null ? null : server.catalog.user(id);
    }

    /** The session's user; a failure "请先登录" when nobody is logged in. */
    public Catalog.User user() {
        Catalog.User u = userOrNull();
        if (u == null) {
            throw fail("请先登录");
        }
        return u;
    }

    /** Opens a session for the user: a new "sid" cookie. */
    public void login(Catalog.User u) {
        sid = UUID.randomUUID().toString();
        server.sessions.put(sid, u.id);
        setCookie = "sid=" + sid + "; Path=/";
    }

    public void logout() {
        if (sid != null) {
            server.sessions.remove(sid);
        }
        sid = null;
        setCookie = "sid=; Path=/; Max-Age=0";
    }

    public void total(int n) {
        total = n;
    }

    /**
     * One page of the list: pageNum (or page), 1-based, of pageSize (or size) items, 10 when not
     * sent; total is the whole list's size.
     */
    public <T> List<T> page(List<T> all) {
        int num = Math.max(1, intParam("pageNum", intParam("page", 1)));
        int size = Math.max(1, intParam("pageSize", intParam("size", 10)));
        total = all.size();
        int from = Math.min(all.size(), (num - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
