/*
 * Holds one watched video's picture, album name, view count and video id, all as strings readable
 * only through getters.
 */
package com.obnetia.juer.model;

/** A video in the user's play record. */
public class LookedVideoBean {
    private String videoPic;
    private String albumName;
    private String viewCount;
    private String videoId;

    public String getVideoPic() {
        return videoPic;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getVideoId() {
        return videoId;
    }
}
