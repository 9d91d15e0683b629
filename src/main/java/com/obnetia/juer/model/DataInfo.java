/*
 * Carries one song or video entry as plain strings: ids, image URLs, artist, length, and the play,
 * accompaniment and lyric URLs. It is Serializable, so it can be passed whole wherever Java
 * serialization is used. SearchInfo keeps lists of it, and HomeData's rows hold it as their
 * FocusPictureModel data.
 */
package com.obnetia.juer.model;

import java.io.Serializable;

/** A song or video in search results and home rows. */
public class DataInfo implements Serializable {
    private String name;
    private String description;
    private String standardPic;
    private String viewCount;
    private String videoId;
    private String smallImgUrl;
    private String bigImgUrl;
    private String starringName;
    private String starringId;
    /**
     * whenlong is kept as text; this class does not parse it or fix a unit for it.
     */
    private String whenlong;
    /**
     * audioId and videoId are stored independently, and nothing here requires either one to be
     * set.
     */
    private String audioId;
    /**
     * playUrl and accompanyUrl are two separate media URLs for the same entry, stored as given
     * with no checking.
     */
    private String playUrl;
    private String accompanyUrl;
    private String albumId;
    private String lyricUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * description, standardPic and viewCount have getters but no setters, so code in this class
     * can only read them.
     */
    public String getDescription() {
        return description;
    }

    public String getStandardPic() {
        return standardPic;
    }

    /**
     * viewCount is a String, not a number, so callers that sort or add counts must parse it
     * themselves.
     */
    public String getViewCount() {
        return viewCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getStarringName() {
        return starringName;
    }

    public void setStarringName(String starringName) {
        this.starringName = starringName;
    }

    public String getStarringId() {
        return starringId;
    }

    public void setStarringId(String starringId) {
        this.starringId = starringId;
    }

    public String getWhenlong() {
        return whenlong;
    }

    public void setWhenlong(String whenlong) {
        this.whenlong = whenlong;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getAccompanyUrl() {
        return accompanyUrl;
    }

    public void setAccompanyUrl(String accompanyUrl) {
        this.accompanyUrl = accompanyUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }
}
