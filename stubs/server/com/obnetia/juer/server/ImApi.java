// Replacement server: the IM service the app's io.rong client talks to (im/*): tokens, chat rooms, private and system conversations, delivery by polling.
package com.obnetia.juer.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImApi {
    /** A message; to: a user (null: every user, for system messages) or a chat room. */
    static class Msg {
        long id, sentTime;
        String type, from, to, content, extra, userId, userName, portrait;
    }

    final List<Msg> msgs = new ArrayList<>();
    /** user id -> messages others sent them, not yet polled */
    final Map<String, List<Msg>> pending = new HashMap<>();
    /** user id -> the chat room they are in */
    final Map<String, String> rooms = new HashMap<>();
    /** "user|type:target" -> the last message id read, removed from the list, or cleared */
    final Map<String, Long> read = new HashMap<>(), removed = new HashMap<>(), cleared = new HashMap<>();

    ImApi(JuerServer server) {
        Catalog c = server.catalog;
        for (String notice : c.notices) add("SYSTEM", "system", null, notice, "", "system", "系统消息", "");
        server.route("im/connect", r -> user(c, r));
        // Joining leaves the room the user was in and hands them the room's last count messages.
        server.route("im/joinChatRoom", r -> {
            String u = user(c, r), room = r.need("chatRoomId");
            rooms.put(u, room);
            List<Msg> history = history(u, "CHATROOM", room, r.intParam("count", 0));
            Collections.reverse(history);
            queue(u).addAll(history);
            return null;
        });
        // Leaving takes the user out of the room, if it is the one they are in.
        server.route("im/quitChatRoom", r -> {
            rooms.remove(user(c, r), r.need("chatRoomId"));
            return null;
        });
        server.route("im/send", r -> {
            String u = user(c, r), type = r.need("type"), to = r.need("targetId");
            if (type.equals("CHATROOM") && !to.equals(rooms.get(u))) throw r.fail("NOT_IN_CHATROOM");
            Msg m = add(type, u, to, r.param("content"), r.param("extra"), r.param("userId"), r.param("userName"), r.param("portrait"));
            if (type.equals("CHATROOM")) {
                for (Map.Entry<String, String> e : rooms.entrySet()) {
                    if (e.getValue().equals(to) && !e.getKey().equals(u)) queue(e.getKey()).add(m);
                }
            } else {
                queue(to).add(m);
            }
            return m.id;
        });
        server.route("im/poll", r -> {
            String u = user(c, r);
            List<Object> list = new ArrayList<>();
            for (Msg m : queue(u)) list.add(view(m, u));
            pending.remove(u);
            return list;
        });
        server.route("im/history", r -> {
            String u = user(c, r);
            List<Object> list = new ArrayList<>();
            for (Msg m : history(u, r.need("type"), r.need("targetId"), r.intParam("count", 20))) list.add(view(m, u));
            return list;
        });
        // The user's private and system conversations, the latest first.
        server.route("im/conversations", r -> {
            String u = user(c, r);
            Map<String, Msg> latest = new LinkedHashMap<>();
            Map<String, Integer> unread = new HashMap<>();
            for (Msg m : msgs) {
                String key = key(m, u);
                if (m.type.equals("CHATROOM") || !visible(m, u)) continue;
                latest.remove(key);
                latest.put(key, m);
                if (!u.equals(m.from) && m.id > read.getOrDefault(u + "|" + key, 0L)) unread.merge(key, 1, Integer::sum);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Msg> e : latest.entrySet()) {
                Msg m = e.getValue();
                if (m.id <= removed.getOrDefault(u + "|" + e.getKey(), 0L)) continue;
                list.add(0, Catalog.map("conversationType", m.type, "targetId", target(m, u), "senderUserId", m.from,
                        "unreadMessageCount", unread.getOrDefault(e.getKey(), 0), "receivedTime", m.sentTime,
                        "latestMessage", view(m, u)));
            }
            return list;
        });
        server.route("im/clearUnread", r -> mark(read, c, r));
        server.route("im/removeConversation", r -> mark(removed, c, r));
        server.route("im/clearConversations", r -> {
            String u = user(c, r);
            for (String type : r.need("types").split(",")) {
                for (Msg m : msgs) {
                    if (m.type.equals(type) && visible(m, u)) cleared.put(u + "|" + key(m, u), m.id);
                }
            }
            return true;
        });
    }

    Msg add(String type, String from, String to, String content, String extra, String userId, String userName, String portrait) {
        Msg m = new Msg();
        m.id = msgs.size() + 1;
        m.sentTime = System.currentTimeMillis();
        m.type = type;
        m.from = from;
        m.to = to;
        m.content = content;
        m.extra = extra;
        m.userId = userId;
        m.userName = userName;
        m.portrait = portrait;
        msgs.add(m);
        return m;
    }

    /** The token's user; a wrong token is refused as the client's error code names it. */
    static String user(Catalog c, Req r) {
        String id = c.imTokens.get(r.param("token", ""));
        if (id == null) throw r.fail("RC_CONN_TOKEN_INCORRECT");
        return id;
    }

    List<Msg> queue(String user) {
        return pending.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** The conversation's last count messages the user may see, newest first. */
    List<Msg> history(String u, String type, String target, int count) {
        List<Msg> list = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0 && list.size() < count; i--) {
            Msg m = msgs.get(i);
            if (m.type.equals(type) && target.equals(target(m, u)) && visible(m, u)) list.add(m);
        }
        return list;
    }

    /** Sets the conversation's mark to its latest message. */
    Object mark(Map<String, Long> marks, Catalog c, Req r) {
        String u = user(c, r);
        List<Msg> last = history(u, r.need("type"), r.need("targetId"), 1);
        if (last.isEmpty()) return false;
        marks.put(u + "|" + key(last.get(0), u), last.get(0).id);
        return true;
    }

    /** Who the conversation is with, as the user sees it: the other user, the system, or the room. */
    static String target(Msg m, String u) {
        return m.type.equals("SYSTEM") || m.type.equals("PRIVATE") && u.equals(m.to) ? m.from : m.to;
    }

    static String key(Msg m, String u) {
        return m.type + ":" + target(m, u);
    }

    boolean visible(Msg m, String u) {
        if (m.id <= cleared.getOrDefault(u + "|" + key(m, u), 0L)) return false;
        switch (m.type) {
            case "CHATROOM":
                return true;
            case "SYSTEM":
                return m.to == null || m.to.equals(u);
            default:
                return u.equals(m.from) || u.equals(m.to);
        }
    }

    /** A message as the user's client takes it. */
    static Map<String, Object> view(Msg m, String u) {
        return Catalog.map("conversationType", m.type, "targetId", target(m, u), "senderUserId", m.from,
                "sentTime", m.sentTime, "content", m.content, "extra", m.extra, "userId", m.userId,
                "userName", m.userName, "portrait", m.portrait);
    }
}
