// Replacement server: video lists and details, comments, and gifts (listed with the user's M bean balance and sent by paying from it).
package com.obnetia.juer.server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoApi {
    VideoApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("info/video/list", r -> {
            int categoryId = r.intParam("categoryId", 0);
            List<Object> list = new ArrayList<>();
            for (Catalog.Video v : c.videos) if (v.categoryId == categoryId) list.add(c.opera(v));
            return r.page(list);
        });
        // a video, or the album's first; with the album's videos
        server.route("info/video/detail", r -> {
            String albumId = r.param("albumId", null);
            Catalog.Video v = r.param("videoId", null) != null ? c.video(r.param("videoId"))
                    : albumId != null && !c.albumVideos(albumId).isEmpty() ? c.albumVideos(albumId).get(0) : null;
            if (v == null) throw r.fail("视频不存在");
            // the viewer's viewing history: this video, the latest
            if (r.userOrNull() != null) {
                r.userOrNull().history.remove(v.videoId);
                r.userOrNull().history.add(0, v.videoId);
            }
            List<Object> videos = new ArrayList<>();
            if (v.albumId != null) for (Catalog.Video a : c.albumVideos(v.albumId)) videos.add(c.opera(a));
            return Catalog.map("videoId", v.videoId, "name", v.name, "albumId", v.albumId, "categoryId", "" + v.categoryId,
                    "uuid", v.uuid, "vuid", v.vuid, "pano", v.pano, "videos", videos);
        });
        // newest first, 20 a page, those before buildTime (0: from the newest); total: all of the video's
        server.route("comment/list", r -> {
            String id = r.need("resourceId");
            long before = Long.parseLong(r.param("buildTime", "0"));
            List<Catalog.Comment> all = new ArrayList<>();
            for (Catalog.Comment m : c.comments) if (m.resourceId.equals(id)) all.add(m);
            all.sort((a, b) -> Long.compare(b.buildTime, a.buildTime));
            List<Object> page = new ArrayList<>();
            for (Catalog.Comment m : all) {
                if (page.size() < 20 && (before == 0 || m.buildTime < before)) {
                    page.add(Catalog.map("id", m.id, "buildTime", m.buildTime,
                            "userEntity", c.userInfo(c.user(m.userId), null), "content", m.content));
                }
            }
            r.total(all.size());
            return page;
        });
        server.route("comment/add", r -> {
            Catalog.Comment m = new Catalog.Comment();
            m.id = "c" + (c.comments.size() + 1);
            m.userId = r.user().id;
            m.resourceId = r.need("resourceId");
            m.content = JuerServer.GSON.fromJson(r.need("content"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
            m.buildTime = System.currentTimeMillis();
            c.comments.add(m);
            return Catalog.map("id", m.id, "userId", m.userId);
        });
        server.route("gift/list", r -> {
            List<Object> gifts = new ArrayList<>();
            for (Catalog.Gift g : c.gifts) {
                gifts.add(Catalog.map("id", g.id, "name", g.name, "imgUrl", g.pic, "imgUrlSel", g.pic,
                        "imgUrlUnSel", g.pic, "mb", g.price));
            }
            return Catalog.map("gifts", gifts, "mb", r.user().mb);
        });
        server.route("gift/send", r -> {
            Catalog.User u = r.user();
            String id = r.need("giftId");
            Catalog.Gift gift = c.gifts.stream().filter(g -> g.id.equals(id)).findFirst().orElseThrow(() -> r.fail("礼物不存在"));
            int cost = gift.price * r.intParam("count", 1);
            if (cost > u.mb) throw r.fail("M豆余额不足");
            u.mb -= cost;
            return Catalog.map("mb", u.mb);
        });
    }
}
