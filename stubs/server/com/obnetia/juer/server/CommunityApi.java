// Replacement server: the community tab's new works, the rank, the song-request stage's songs by category and by artist, the artists and their videos, and the interest categories.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityApi {
    CommunityApi(JuerServer server) {
        Catalog c = server.catalog;
        // The newest works (published last) as the app's Recommend of type "9", at most nine.
        server.route("work/new", r -> {
            List<Object> list = new ArrayList<>();
            for (int i = c.works.size() - 1; i >= 0 && list.size() < 9; i--) {
                Catalog.Work w = c.works.get(i);
                Catalog.User u = c.user(w.userId);
                list.add(Catalog.map("id", w.id, "name", w.title, "tag", u.userName, "standardPic", u.faceUrl, "type", "9"));
            }
            return list;
        });
        // The rank as the app's RankBean.
        server.route("work/rank", r -> {
            List<Object> list = new ArrayList<>();
            for (Catalog.Work w : rank(c)) {
                Catalog.User u = c.user(w.userId);
                list.add(Catalog.map("id", w.id, "faceUrl", u.faceUrl, "userName", u.userName, "title", w.title,
                        "viewCount", w.viewCount));
            }
            return list;
        });
        server.route("info/category/list", r -> c.operaCategories);
        server.route("info/artist/list", r -> c.artists);
        server.route("info/artist/videos", r -> {
            String id = r.need("starringId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Catalog.Video v : c.videos) if (id.equals(v.starringId)) list.add(c.opera(v));
            return r.page(list);
        });
        server.route("info/music/byArtist", r -> {
            String id = r.need("starringId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Catalog.Song s : c.songs) if (id.equals(s.starringId)) list.add(c.opera(s));
            return r.page(list);
        });
        server.route("info/music/byCategory", r -> {
            int id = Integer.parseInt(r.need("categoryId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Catalog.Song s : c.songs) if (s.categoryId == id) list.add(c.opera(s));
            r.params.putIfAbsent("pageSize", "20");
            return r.page(list);
        });
    }

    /** The twenty most viewed works, the most viewed first. */
    static List<Catalog.Work> rank(Catalog c) {
        List<Catalog.Work> works = new ArrayList<>(c.works);
        works.sort((a, b) -> b.viewCount - a.viewCount);
        return works.subList(0, Math.min(20, works.size()));
    }
}
