// Replacement server: users as others see them, following (a toggle) and reports.
package com.obnetia.juer.server;

import java.util.HashMap;
import java.util.Set;

public class UserApi {
    UserApi(JuerServer server) {
        Catalog c = server.catalog;
        server.route("user/getOne", r -> c.userInfo(user(c, r, r.need("userId")), r.userOrNull()));
        // Follows the user, or unfollows one already followed; answers the new state.
        server.route("user/isFocus", r -> {
            Catalog.User to = user(c, r, r.need("toUserId"));
            Set<String> follows = Catalog.set(c.follows, r.user().id);
            if (!follows.remove(to.id)) follows.add(to.id);
            return Catalog.map("isAttention", follows.contains(to.id) ? 1 : 0);
        });
        server.route("user/report", r -> {
            r.need("content");
            c.reports.add(new HashMap<>(r.params));
            return null;
        });
    }

    static Catalog.User user(Catalog c, Req r, String id) {
        Catalog.User u = c.user(id);
        if (u == null) throw r.fail("用户不存在");
        return u;
    }
}
