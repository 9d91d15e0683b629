// Replacement server: the home requests (URL_HOMEPAGE by type), the version check, the Weibo share image, the agreement and H5 pages.
package com.obnetia.juer.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {
    HomeApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("info/foucs/homePage", r -> {
            String type = r.need("type");
            switch (type) {
                case "2": { // home feed: banners and rows
                    List<Object> head = new ArrayList<>(), index = new ArrayList<>();
                    for (String ref : c.home.banners) head.add(c.focus(ref));
                    for (String ref : c.home.rows) index.add(c.focus(ref));
                    return Catalog.map("indexHead", head, "index", index);
                }
                case "4": { // live list, by start time
                    List<Catalog.Live> lives = new ArrayList<>(c.lives);
                    lives.sort(Comparator.comparingLong(l -> l.showtime));
                    List<Object> index = new ArrayList<>();
                    for (Catalog.Live l : lives) index.add(c.focus(l));
                    return Catalog.map("index", index);
                }
                case "5": // video categories
                    return Catalog.map("categories", c.videoCategories);
                case "7": { // VOD hot: the most played songs
                    List<Catalog.Song> songs = new ArrayList<>(c.songs);
                    songs.sort((a, b) -> b.viewCount - a.viewCount);
                    List<Map<String, Object>> opera = new ArrayList<>();
                    for (Catalog.Song s : songs.subList(0, Math.min(20, songs.size()))) opera.add(c.opera(s));
                    return Catalog.map("opera", opera);
                }
                case "8": // opera categories
                    return Catalog.map("category", c.operaCategories);
                case "10": { // community hot tiles
                    List<Object> list = new ArrayList<>();
                    for (String ref : c.home.community) list.add(c.recommend(ref));
                    return Catalog.map("recommand", list);
                }
            }
            throw r.fail("未知的类型 " + type);
        });
        server.route("app/version", r -> Catalog.map("android", c.android));
        server.route("info/weiboImg", r -> Catalog.map("url", c.weiboImg));
        server.http.createContext("/agreement/", ex -> html(ex, "用户协议", c.agreement));
        server.http.createContext("/h5/", ex -> {
            Map<String, String> q = new HashMap<>();
            JuerServer.parse(ex.getRequestURI().getRawQuery(), q);
            html(ex, "详情", page(c, ex.getRequestURI().getPath().substring("/h5/".length()), q));
        });
    }

    /**
     * The H5 page named: a shared work (work.html, audioId the work's id), a shared FM song (fm.html,
     * audioId), the rank (rank.html), or a resource (resourceId, type 2/8 live event, 3 song, 10
     * artist); there the viewer (U-I) is greeted, or asked to log in through the app's myjs bridge; a
     * shared page asks neither.
     */
    static String page(Catalog c, String name, Map<String, String> q) {
        switch (name) {
            case "work.html": {
                Catalog.Work w = c.work(q.getOrDefault("audioId", ""));
                return w == null ? "<p>内容不存在</p>" : "<h2>" + w.title + "</h2><p>" + c.user(w.userId).userName
                        + "</p><audio controls src=\"" + w.recordUrl + "\"></audio>";
            }
            case "rank.html": {
                StringBuilder list = new StringBuilder("<h2>排行榜</h2><ol>");
                for (Catalog.Work w : CommunityApi.rank(c)) {
                    list.append("<li>").append(w.title).append(" · ").append(c.user(w.userId).userName).append(" · ")
                            .append(w.viewCount).append("</li>");
                }
                return list.append("</ol>").toString();
            }
            case "fm.html":
                q.put("resourceId", q.getOrDefault("audioId", ""));
                q.put("type", "3");
                q.put("isShare", "true");
        }
        String id = q.getOrDefault("resourceId", ""), body;
        Catalog.Song s = c.song(id);
        Catalog.Live l = c.live(id);
        Catalog.Artist a = c.artist(id);
        switch (q.getOrDefault("type", "")) {
            case "3":
                body = s == null ? null : "<h2>" + s.name + "</h2><p>" + s.starringName + " · " + s.description
                        + "</p><audio controls src=\"" + s.playUrl + "\"></audio>";
                break;
            case "2":
            case "8":
                body = l == null ? null : "<h2>" + l.name + "</h2><p>" + l.description + "</p><img src=\"" + l.standardPic + "\">";
                break;
            case "10":
                body = a == null ? null : "<h2>" + a.name + "</h2><p>" + a.description + "</p><img src=\"" + a.faceUrl + "\">";
                break;
            default:
                body = null;
        }
        if (body == null) {
            return "<p>内容不存在</p>";
        }
        if ("true".equals(q.get("isShare"))) {
            return body;
        }
        Catalog.User u = c.user(q.getOrDefault("U-I", ""));
        return body + (u != null ? "<p id=\"user\">" + u.userName + "，欢迎参与互动</p>"
                : "<button onclick=\"window.myjs.loginForH5()\">登录后参与互动</button>");
    }

    static void html(HttpExchange ex, String title, String body) throws IOException {
        JuerServer.send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
