// Replacement server: the catalogue and the in-memory store, loaded from data/catalog.json, with the reply shapes the app reads.
package com.obnetia.juer.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Catalog {
    /** A song (the app's Opera.OperaVideoInfo); whenlong in seconds. */
    public static class Song {
        public String audioId, name, description, starringId, starringName, whenlong;
        public String playUrl, accompanyUrl, lyricUrl, bigImgUrl, smallImgUrl;
        public int categoryId, viewCount;
    }

    /** A video on demand; whenlong in seconds; uuid/vuid name it to the player; pano: a 360° picture. */
    public static class Video {
        public String videoId, name, description, standardPic, albumId, starringId, starringName, whenlong;
        public String showTime, uuid, vuid;
        public int categoryId, viewCount;
        public boolean pano;
    }

    /** A comment on a video, posted ago minutes before the server starts (or at buildTime, epoch ms). */
    public static class Comment {
        public String id, resourceId, userId;
        public List<Map<String, String>> content;
        public int ago;
        public long buildTime;
    }

    public static class Album {
        public String albumId, name, description, standardPic;
        public int categoryId;
    }

    /** A live event: starts startIn minutes after the server starts and lasts minutes; pano: a 360° picture. */
    public static class Live {
        public String videoId, albumId, name, description, standardPic, liveId, actionId, chatRoomId;
        public int categoryId, startIn, minutes;
        public boolean pano;
        public long showtime, endtime;
    }

    /** A video, opera or FM category. */
    public static class Category {
        public int categoryId;
        public String name, standardPic;
    }

    public static class Artist {
        public String id, name, description, faceUrl;
        public List<String> pictures = new ArrayList<>();
    }

    public static class Gift {
        public String id, name, pic;
        public int price;
    }

    /** A home-feed article row, type "4", "5" or "6", opened by its url. */
    public static class Article {
        public String id, type, name, description, standardPic, url;
    }

    public static class User {
        public String id, userName, faceUrl, mobile = "", age = "", sign = "", backgroundUrl;
        public int sex;
        /** M beans (what gifts are paid with) left; a new user has 100. */
        public int mb = 100;
        public List<String> pictures = new ArrayList<>();
        /** favourite (opera) category ids; the video ids watched, the latest first */
        public List<String> categorys = new ArrayList<>(), history = new ArrayList<>();
        /** the third-party accounts that log in as this user: source, openId */
        public List<Map<String, Object>> openUser = new ArrayList<>();
    }

    /** A published work: a user's recording, sung to a song (audioId) or a cappella (audioId ""). */
    public static class Work {
        public String id, userId, audioId = "", title, recordUrl;
        public int viewCount, shareCount;
        /** when it was published, epoch ms */
        public long buildTime;
    }

    /** What the version check answers under data.android. */
    public static class AndroidVersion {
        public String version, content, url;
    }

    /** The home feed as references "kind:id" (album, video, live, song, article, artist). */
    public static class Home {
        public List<String> banners = new ArrayList<>(), rows = new ArrayList<>(), community = new ArrayList<>();
    }

    public List<Song> songs = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<Album> albums = new ArrayList<>();
    public List<Live> lives = new ArrayList<>();
    public List<Category> videoCategories = new ArrayList<>(), operaCategories = new ArrayList<>(), fmCategories = new ArrayList<>();
    public List<Artist> artists = new ArrayList<>();
    public List<Gift> gifts = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Work> works = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    /** user id -> the ids of the users they follow */
    public transient Map<String, Set<String>> follows = new HashMap<>();
    /** user id -> the audioIds of the songs they like, in the order liked */
    public transient Map<String, Set<String>> likes = new HashMap<>();
    /** the reports received, each the request's params */
    public transient List<Map<String, String>> reports = new ArrayList<>();
    public List<String> hotWords = new ArrayList<>();
    /** The system messages every user's inbox holds. */
    public List<String> notices = new ArrayList<>();
    /** IM token -> user id; a user's token comes with their own data. */
    public transient Map<String, String> imTokens = new HashMap<>();
    /** mobile number -> the last verification code sent to it */
    public transient Map<String, String> codes = new HashMap<>();
    public Home home = new Home();
    public AndroidVersion android;
    public String weiboImg;
    /** The user agreement's page body (HTML). */
    public String agreement;
    /** The H5 page that shows a resource (query resourceId and type). */
    public transient String h5;

    /** Reads data/catalog.json, with "{host}" in its text replaced by the server's base URL. */
    static Catalog load(String base) throws IOException {
        String text = new String(Files.readAllBytes(new File(JuerServer.DATA, "catalog.json").toPath()), StandardCharsets.UTF_8);
        Catalog c = JuerServer.GSON.fromJson(text.replace("{host}", base), Catalog.class);
        c.h5 = base + "h5/share.html";
        long now = System.currentTimeMillis();
        for (Live l : c.lives) {
            l.showtime = now + l.startIn * 60000L;
            l.endtime = l.showtime + l.minutes * 60000L;
        }
        for (Comment m : c.comments) {
            m.buildTime = now - m.ago * 60000L;
        }
        return c;
    }

    public Song song(String id) {
        for (Song s : songs) if (s.audioId.equals(id)) return s;
        return null;
    }

    public Video video(String id) {
        for (Video v : videos) if (v.videoId.equals(id)) return v;
        return null;
    }

    public Album album(String id) {
        for (Album a : albums) if (a.albumId.equals(id)) return a;
        return null;
    }

    public Live live(String id) {
        for (Live l : lives) if (l.videoId.equals(id)) return l;
        return null;
    }

    public Artist artist(String id) {
        for (Artist a : artists) if (a.id.equals(id)) return a;
        return null;
    }

    public Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public Work work(String id) {
        for (Work w : works) if (w.id.equals(id)) return w;
        return null;
    }

    /** The user's IM token, made on first use. */
    public String imToken(User u) {
        for (Map.Entry<String, String> e : imTokens.entrySet()) if (e.getValue().equals(u.id)) return e.getKey();
        String token = java.util.UUID.randomUUID().toString();
        imTokens.put(token, u.id);
        return token;
    }

    /** A set of the map's, made on first use. */
    static Set<String> set(Map<String, Set<String>> m, String key) {
        return m.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /**
     * A user as the app's UserEntity, isAttention as seen by the viewer (null: nobody); the user's
     * own data carries their IM token.
     */
    public Map<String, Object> userInfo(User u, User viewer) {
        List<Category> favs = new ArrayList<>();
        for (Category k : operaCategories) if (u.categorys.contains("" + k.categoryId)) favs.add(k);
        return map("id", u.id, "userName", u.userName, "faceUrl", u.faceUrl, "sex", u.sex, "age", u.age,
                "mobile", viewer == u ? u.mobile : "", "categorys", favs, "openUser", u.openUser,
                "sign", u.sign, "backgroundUrl", u.backgroundUrl, "pictures", map("data", String.join(",", u.pictures)),
                "isAttention", viewer != null && set(follows, viewer.id).contains(u.id) ? 1 : 0,
                "rongcloudToken", viewer == u ? imToken(u) : null);
    }

    /** The videos of an album, in catalogue order. */
    public List<Video> albumVideos(String albumId) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) if (albumId.equals(v.albumId)) list.add(v);
        return list;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A song as the app's Opera: the list fields, type "3" when it has an accompaniment, and the song itself under data. */
    public Map<String, Object> opera(Song s) {
        return map("name", s.name, "description", s.description, "standardPic", s.bigImgUrl,
                "categoryId", "" + s.categoryId, "viewCount", "" + s.viewCount, "data", s,
                "type", s.accompanyUrl == null ? null : "3");
    }

    /** A video as the app's Opera, its id and length under data. */
    public Map<String, Object> opera(Video v) {
        return map("name", v.name, "description", v.description, "standardPic", v.standardPic,
                "categoryId", "" + v.categoryId, "albumId", v.albumId, "viewCount", "" + v.viewCount,
                "showTime", v.showTime, "data", map("videoId", v.videoId, "whenlong", v.whenlong,
                        "starringName", v.starringName));
    }

    /** A home reference "kind:id" as the app's FocusPictureModel (row type "0".."7"). */
    public Map<String, Object> focus(String ref) {
        String id = ref.substring(ref.indexOf(':') + 1);
        switch (ref.substring(0, ref.indexOf(':'))) {
            case "album": {
                Album a = album(id);
                List<Video> vs = albumVideos(id);
                return map("type", "0", "name", a.name, "description", a.description, "standardPic", a.standardPic,
                        "albumId", a.albumId, "categoryId", "" + a.categoryId,
                        "videoId", vs.isEmpty() ? null : vs.get(0).videoId);
            }
            case "video": {
                Video v = video(id);
                return map("type", "1", "name", v.name, "description", v.description, "standardPic", v.standardPic,
                        "videoId", v.videoId, "albumId", v.albumId, "categoryId", "" + v.categoryId);
            }
            case "live":
                return focus(live(id));
            case "song": {
                Song s = song(id);
                return map("type", "3", "name", s.name, "description", s.description, "standardPic", s.bigImgUrl,
                        "url", h5, "data", map("description", s.description, "starringName", s.starringName,
                                "whenlong", s.whenlong, "audioId", s.audioId));
            }
            case "article": {
                Article a = article(id);
                return map("type", a.type, "name", a.name, "description", a.description, "standardPic", a.standardPic,
                        "url", a.url);
            }
            case "artist": {
                Artist a = artist(id);
                return map("type", "7", "name", a.name, "description", a.description,
                        "standardPic", String.join(",", a.pictures));
            }
        }
        throw new IllegalArgumentException(ref);
    }

    /** A live event as a FocusPictureModel of type "2", its times in epoch ms. */
    public Map<String, Object> focus(Live l) {
        return map("type", "2", "name", l.name, "description", l.description, "standardPic", l.standardPic,
                "videoId", l.videoId, "albumId", l.albumId, "categoryId", "" + l.categoryId,
                "showtime", "" + l.showtime, "endtime", "" + l.endtime, "url", h5);
    }

    /** A community reference as the app's Recommend: song "3", live event "8", artist (talent) "10". */
    public Map<String, Object> recommend(String ref) {
        String id = ref.substring(ref.indexOf(':') + 1);
        switch (ref.substring(0, ref.indexOf(':'))) {
            case "song": {
                Song s = song(id);
                return map("id", s.audioId, "name", s.name, "tag", s.starringName, "standardPic", s.bigImgUrl,
                        "type", "3", "url", h5);
            }
            case "live": {
                Live l = live(id);
                return map("id", l.videoId, "name", l.name, "tag", l.description, "standardPic", l.standardPic,
                        "type", "8", "url", h5);
            }
            case "artist": {
                Artist a = artist(id);
                return map("id", a.id, "name", a.name, "tag", a.description, "standardPic", a.faceUrl,
                        "type", "10", "url", h5);
            }
        }
        throw new IllegalArgumentException(ref);
    }
}
