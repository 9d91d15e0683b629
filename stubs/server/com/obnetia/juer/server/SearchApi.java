// Replacement server: the search screen's hot words and the search over songs, videos and artists.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.List;

public class SearchApi {
    SearchApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("info/music/hot", r -> {
            List<Object> list = new ArrayList<>();
            for (String w : c.hotWords) list.add(Catalog.map("name", w));
            return list;
        });
        // Songs with an accompaniment and videos whose name, description or artist holds q, and
        // the page of the first artist whose name holds it.
        server.route("info/search", r -> {
            String q = r.need("q");
            List<Object> music = new ArrayList<>(), videos = new ArrayList<>();
            for (Catalog.Song s : c.songs) if (s.accompanyUrl != null && has(q, s.name, s.description, s.starringName)) music.add(s);
            for (Catalog.Video v : c.videos) if (has(q, v.name, v.description, v.starringName)) videos.add(v);
            String url = null;
            for (Catalog.Artist a : c.artists) if (url == null && a.name.contains(q)) url = c.h5 + "?type=10&resourceId=" + a.id;
            return Catalog.map("starringDetailUrl", url, "musicList", music, "videoList", videos);
        });
    }

    static boolean has(String q, String... texts) {
        for (String t : texts) if (t != null && t.contains(q)) return true;
        return false;
    }
}
