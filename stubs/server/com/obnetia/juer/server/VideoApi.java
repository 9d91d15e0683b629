// Replacement server: gifts, listed with the user's M bean balance and sent by paying from it.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.List;

public class VideoApi {
    VideoApi(JuerServer server) {
        Catalog c = server.catalog;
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
