// Replacement server: login (third-party or by phone code), users as others see them, profile updates, viewing history, following (a toggle) and the follow lists, reports and feedback, binding accounts, logout.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class UserApi {
    UserApi(JuerServer server) {
        Catalog c = server.catalog;
        // Without userId: the session's user.
        server.route("user/getOne", r -> c.userInfo(r.param("userId") == null ? r.user() : user(c, r, r.param("userId")), r.userOrNull()));
        // Logs in the user a third-party account belongs to, making one on its first login.
        server.route("user/loginOpen", r -> {
            Map<String, Object> open = Catalog.map("source", r.need("source"), "openId", r.need("openId"));
            Catalog.User u = c.users.stream().filter(x -> x.openUser.contains(open)).findFirst().orElse(null);
            if (u == null) {
                u = newUser(c, r.param("openName", "戏迷"));
                u.faceUrl = r.param("faceUrl");
                u.sex = r.intParam("sex", 0);
                u.openUser.add(open);
            }
            r.login(u);
            return null;
        });
        // The code goes out by SMS on a real server; here it is printed.
        server.route("user/getCode", r -> {
            String code = String.format("%06d", new Random().nextInt(1000000));
            c.codes.put(r.need("mobile"), code);
            System.out.println("verification code for " + r.param("mobile") + ": " + code);
            return null;
        });
        // Logs in the user of the number, making one on its first login.
        server.route("user/loginPhone", r -> {
            String mobile = r.need("mobile");
            checkCode(c, r, mobile);
            Catalog.User u = c.users.stream().filter(x -> mobile.equals(x.mobile)).findFirst().orElse(null);
            if (u == null) {
                u = newUser(c, "用户" + mobile.substring(mobile.length() - 4));
                u.mobile = mobile;
            }
            r.login(u);
            return null;
        });
        server.route("user/update", r -> {
            Catalog.User u = r.user();
            String value = r.param("value", "");
            switch (r.need("updateKey")) {
                case "mobile":
                    checkCode(c, r, value);
                    if (c.users.stream().anyMatch(x -> value.equals(x.mobile))) throw r.fail("该手机号已被使用");
                    u.mobile = value;
                    break;
                case "username": u.userName = value; break;
                case "sex": u.sex = Integer.parseInt(value); break;
                case "age": u.age = value; break;
                case "sign": u.sign = value; break;
                case "face_url": u.faceUrl = value; break;
                case "background_url": u.backgroundUrl = value; break;
                case "pictures":
                    List<String> pics = value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
                    if (pics.size() > 10) throw r.fail("最多10张照片");
                    u.pictures = new ArrayList<>(pics);
                    break;
                case "favorite_categs":
                    u.categorys = value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
                    break;
                default:
                    throw r.fail("不能修改 " + r.param("updateKey"));
            }
            return null;
        });
        // The videos a user (the session's, without userId) watched, the latest first, page by page.
        server.route("record/list", r -> {
            Catalog.User u = r.param("userId") == null ? r.user() : user(c, r, r.param("userId"));
            List<Object> list = new ArrayList<>();
            for (String id : u.history) {
                Catalog.Video v = c.video(id);
                list.add(Catalog.map("videoId", v.videoId, "videoPic", v.standardPic, "albumName", v.name,
                        "viewCount", "" + v.viewCount));
            }
            return r.page(list);
        });
        server.route("record/delete", r -> {
            if (!r.user().history.remove(r.need("videoId"))) throw r.fail("没有这条观看记录");
            return null;
        });
        // Follows the user, or unfollows one already followed; answers the new state.
        JuerServer.Handler focus = r -> {
            Catalog.User to = user(c, r, r.need("toUserId"));
            Set<String> follows = Catalog.set(c.follows, r.user().id);
            if (!follows.remove(to.id)) follows.add(to.id);
            return Catalog.map("isAttention", follows.contains(to.id) ? 1 : 0);
        };
        server.route("user/isFocus", focus);
        server.route("user/focus", focus);
        // type 2: whom the user follows; otherwise the user's fans. isAttention as the caller sees them.
        server.route("user/focusList", r -> {
            String id = user(c, r, r.need("userId")).id;
            List<Object> list = new ArrayList<>();
            for (Catalog.User u : c.users) {
                if ("2".equals(r.param("type")) ? Catalog.set(c.follows, id).contains(u.id) : Catalog.set(c.follows, u.id).contains(id)) {
                    list.add(c.userInfo(u, r.userOrNull()));
                }
            }
            return list;
        });
        // Users by id (uids, comma separated), with only the fields the filter names when it is sent.
        server.route("user/list", r -> {
            List<Object> list = new ArrayList<>();
            for (String id : r.need("uids").split(",")) {
                Catalog.User u = c.user(id);
                if (u == null) continue;
                Map<String, Object> info = c.userInfo(u, r.userOrNull());
                if (r.param("filter") != null) info.keySet().retainAll(Arrays.asList(r.param("filter").split(",")));
                list.add(info);
            }
            return list;
        });
        // A third-party account (source, openId) that logs in as the session's user from now on.
        server.route("user/binding", r -> {
            Catalog.User u = r.user();
            Map<String, Object> open = Catalog.map("source", r.need("source"), "openId", r.need("openId"));
            for (Catalog.User x : c.users) if (x.openUser.contains(open)) throw r.fail("该账号已绑定");
            u.openUser.add(open);
            return null;
        });
        server.route("user/logout", r -> {
            r.logout();
            return null;
        });
        server.route("user/report", r -> {
            r.need("content");
            c.reports.add(new HashMap<>(r.params));
            return null;
        });
    }

    /** Refuses a code other than the last one sent to the number, which it then uses up. */
    static void checkCode(Catalog c, Req r, String mobile) {
        if (!r.need("code").equals(c.codes.get(mobile))) throw r.fail("验证码错误");
        c.codes.remove(mobile);
    }

    static Catalog.User newUser(Catalog c, String name) {
        Catalog.User u = new Catalog.User();
        int n = c.users.size();
        do u.id = "u" + ++n; while (c.user(u.id) != null);
        u.userName = name;
        c.users.add(u);
        return u;
    }

    static Catalog.User user(Catalog c, Req r, String id) {
        Catalog.User u = c.user(id);
        if (u == null) throw r.fail("用户不存在");
        return u;
    }
}
