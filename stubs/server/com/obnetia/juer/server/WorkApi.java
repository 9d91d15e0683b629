// Replacement server: published works (publishing one, one with its uploader, a user's works page by page, deleting one's own) and their view and share counts.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkApi {
    WorkApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("user/worksData", r -> {
            Catalog.Work w = work(c, r, r.need("recordId"));
            Map<String, Object> m = work(c, w);
            m.put("userInfo", c.userInfo(c.user(w.userId), r.userOrNull()));
            return m;
        });
        // A user's works, newest first, 5 to a page unless pageSize says otherwise.
        server.route("work/byUser", r -> {
            String userId = r.need("userId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Catalog.Work w : c.works) if (w.userId.equals(userId)) list.add(0, work(c, w));
            r.params.putIfAbsent("pageSize", "5");
            return r.page(list);
        });
        // Publishes the logged-in user's uploaded recording: sung to song audioId, or a cappella ("").
        server.route("work/add", r -> {
            Catalog.Work w = new Catalog.Work();
            w.userId = r.user().id;
            w.audioId = r.param("audioId", "");
            w.title = r.need("title");
            w.recordUrl = r.need("recordUrl");
            w.buildTime = System.currentTimeMillis();
            int n = c.works.size();
            do w.id = "w" + ++n; while (c.work(w.id) != null);
            c.works.add(w);
            return Catalog.map("id", w.id);
        });
        // A user's works (the session's, without userId), newest first, as the profile lists them.
        server.route("work/mine", r -> {
            String userId = r.param("userId") == null ? r.user().id : r.param("userId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Catalog.Work w : c.works) {
                if (!w.userId.equals(userId)) continue;
                Catalog.Song s = c.song(w.audioId);
                list.add(0, Catalog.map("id", w.id, "title", w.title, "faceUrl", s != null ? s.bigImgUrl : c.user(userId).faceUrl,
                        "viewCount", "" + w.viewCount, "buildTime", "" + w.buildTime));
            }
            return r.page(list);
        });
        server.route("work/delete", r -> {
            Catalog.Work w = work(c, r, r.need("recordId"));
            if (!w.userId.equals(r.user().id)) throw r.fail("只能删除自己的作品");
            c.works.remove(w);
            return null;
        });
        // type 1 counts a view, type 2 a share.
        server.route("work/count", r -> {
            Catalog.Work w = work(c, r, r.need("recordId"));
            if ("2".equals(r.need("type"))) w.shareCount++;
            else w.viewCount++;
            return Catalog.map("viewCount", w.viewCount, "shareCount", w.shareCount);
        });
    }

    static Catalog.Work work(Catalog c, Req r, String id) {
        Catalog.Work w = c.work(id);
        if (w == null) throw r.fail("作品不存在");
        return w;
    }

    /** A work as the app's Audio, with the song it was sung to under audioPlayInfo. */
    static Map<String, Object> work(Catalog c, Catalog.Work w) {
        return Catalog.map("id", w.id, "audioId", w.audioId, "title", w.title, "recordUrl", w.recordUrl,
                "userId", w.userId, "viewCount", w.viewCount, "audioPlayInfo", c.song(w.audioId));
    }
}
