// Replacement server: the home requests (URL_HOMEPAGE by type), the version check and the Weibo share image.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.Comparator;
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
    }
}
