// Replacement server: a live event's detail, with its chat room and the player's activity and stream ids.
package com.obnetia.juer.server;

import java.util.Map;

public class LiveApi {
    LiveApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("info/live/detail", r -> {
            Catalog.Live l = c.live(r.need("videoId"));
            if (l == null) throw r.fail("直播不存在");
            Map<String, Object> m = c.focus(l);
            m.put("actionId", l.actionId);
            m.put("liveId", l.liveId);
            m.put("chatRoomId", l.chatRoomId);
            m.put("pano", l.pano);
            return m;
        });
    }
}
