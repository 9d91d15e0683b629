// Replacement server: the FM radio (categories, songs, the user's liked songs), liking a song and a song's details.
package com.obnetia.juer.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MusicApi {
    MusicApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("music/fm/categories", r -> c.fmCategories);
        // Category 0 is the hot list (the most played first); the others hold their own songs.
        server.route("music/fm/list", r -> {
            int id = Integer.parseInt(r.need("categoryId"));
            List<Catalog.Song> songs = new ArrayList<>();
            for (Catalog.Song s : c.songs) if (id == 0 || s.categoryId == id) songs.add(s);
            if (id == 0) songs.sort((a, b) -> b.viewCount - a.viewCount);
            return fm(c, songs, r.userOrNull());
        });
        server.route("music/fm/likes", r -> {
            List<Catalog.Song> songs = new ArrayList<>();
            for (String audioId : Catalog.set(c.likes, r.user().id)) songs.add(c.song(audioId));
            return fm(c, songs, r.user());
        });
        server.route("music/like", r -> {
            Catalog.Song s = c.song(r.need("audioId"));
            if (s == null) throw r.fail("歌曲不存在");
            Set<String> liked = Catalog.set(c.likes, r.user().id);
            if ("1".equals(r.need("isLike"))) liked.add(s.audioId);
            else liked.remove(s.audioId);
            return Catalog.map("isLike", liked.contains(s.audioId) ? 1 : 0);
        });
        server.route("info/music/detail", r -> {
            Catalog.Song s = c.song(r.need("audioId"));
            if (s == null) throw r.fail("歌曲不存在");
            return s;
        });
    }

    /** Songs as the app's OperaVideoInfo, isLike 1 for those the user likes. */
    static List<JsonObject> fm(Catalog c, List<Catalog.Song> songs, Catalog.User user) {
        List<JsonObject> list = new ArrayList<>();
        for (Catalog.Song s : songs) {
            JsonObject o = JuerServer.GSON.toJsonTree(s).getAsJsonObject();
            o.addProperty("isLike", user != null && Catalog.set(c.likes, user.id).contains(s.audioId) ? 1 : 0);
            list.add(o);
        }
        return list;
    }
}
