package com.obnetia.juer.utils;

/**
 * Server addresses and shared keys. Every address hangs off HOST, which the system property
 * "juer.server" sets (a server on this machine, port 8080, by default).
 */
public class Constants {
    public static final String HOST = System.getProperty("juer.server", "http://localhost:8080/");

    public static final String VIDEO_ID = "videoId";
    public static final String VIDEO_NAME = "videoName";
    public static final String VIDEO_TYPE = "categoryId";
    public static final String STARRING_ID = "starringId";
    public static final String FILTER = "filter";
    public static final String MOBILE = "3";

    /** The Weibo share image; MainActivity replaces it with the server's. */
    public static String Share_Image_Wibo = HOST + "files/weibo.png";

    public static final String URL_HOMEPAGE = HOST + "info/foucs/homePage";
    public static final String URL_VIDEOITEM = HOST + "info/video/list";
    public static final String URL_VIDEO_DETAIL = HOST + "info/video/detail";
    public static final String URL_LIVE_DETAIL = HOST + "info/live/detail";
    public static final String URL_GIFT_LIST = HOST + "gift/list";
    public static final String URL_GIFT_SEND = HOST + "gift/send";
    public static final String URL_GET_VIDEO_MAIN_WORK = HOST + "info/artist/videos";
    public static final String URL_QUeryMusicByCategory = HOST + "info/music/byCategory";
    public static final String URL_QUeryMusicByArtistor = HOST + "info/music/byArtist";
    public static final String URL_ARTIST_LIST = HOST + "info/artist/list";
    public static final String URL_CATEGORY_LIST = HOST + "info/category/list";
    public static final String URL_SHEQU_NEW_WORK = HOST + "work/new";
    public static final String URL_RECOMMEND_HOT = HOST + "info/music/hot";
    public static final String URL_GetAudioInfo = HOST + "info/music/detail";
    public static final String URL_FM_CATEGORY = HOST + "music/fm/categories";
    public static final String URL_FM_LIST = HOST + "music/fm/list";
    public static final String URL_FM_LIKE_LIST = HOST + "music/fm/likes";
    public static final String URL_SEARCH_MESSAGE = HOST + "info/search";
    public static final String Url_WeiBo_Img = HOST + "info/weiboImg";
    public static final String URL_Music_Share = HOST + "h5/share.html";
    public static final String URL_AGREEMENT = HOST + "agreement/xieyi.html";
    public static final String URL_PlayMedia_Share = HOST + "h5/work.html";
    public static final String URL_FM_Shareare = HOST + "h5/fm.html";
    public static final String URL_Rank_Share = HOST + "h5/rank.html";
    /** Uploaded files: PUT stores one under its name, GET serves it back. */
    public static final String URL_FILES = HOST + "files/";

    public static class UserParams {
        public static final String URL_Check_VERSION = HOST + "app/version";
        public static final String URL_Login_Open = HOST + "user/loginOpen";
        public static final String URL_Login_Phone = HOST + "user/loginPhone";
        public static final String URL_GETCODE = HOST + "user/getCode";
        public static final String URL_GET_ONE = HOST + "user/getOne";
        public static final String URL_LOGOUT = HOST + "user/logout";
        public static final String URL_USER_UPDATE = HOST + "user/update";
        public static final String URL_USER_BINDING = HOST + "user/binding";
        public static final String URL_USER_REPORT = HOST + "user/report";
        public static final String URL_GETPEOPLE_LISTS = HOST + "user/list";
        public static final String URL_GETFOCOUS = HOST + "user/focusList";
        public static final String URL_AddFocous = HOST + "user/focus";
        public static final String Url_focousPeople = HOST + "user/isFocus";
        public static final String URL_GETPEOPLEworksData = HOST + "user/worksData";
        public static final String URL_PERSONAL_WORK = HOST + "work/mine";
        public static final String URL_DELETE_PERSONAL_WORK = HOST + "work/delete";
        public static final String Url_getpeopleWorkList = HOST + "work/byUser";
        public static final String Url_addMusicToService = HOST + "work/add";
        public static final String URL_ADDLOOKANDSHARETIES = HOST + "work/count";
        public static final String URL_PLAY_RECORD = HOST + "record/list";
        public static final String URL_DELETE_SEEVIDEO_RECORD = HOST + "record/delete";
        public static final String URL_COMMENT_LIST = HOST + "comment/list";
        public static final String URL_ADD_COMMENT = HOST + "comment/add";
        public static final String URL_Rank = HOST + "work/rank";
        public static final String URL_music_like = HOST + "music/like";
    }
}
