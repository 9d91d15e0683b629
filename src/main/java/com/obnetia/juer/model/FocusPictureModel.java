/*
 * Describes one banner or feed row whose meaning depends on its type string. The type-specific
 * payload is carried in the generic data field, which HomeData fills with DataInfo. Show and end
 * times are kept as raw strings and can only be read here.
 */
package com.obnetia.juer.model;

import java.io.Serializable;

/**
 * A banner or feed row. type: 0 album, 1 video, 2 live, 3 audio, 4-6 article, 7 pictures.
 */
public class FocusPictureModel<T> implements Serializable {
    /**
     * type is a String, so a check against the codes listed above must compare text such as "1",
     * not the int 1.
     */
    private String type;
    private String name;
    private String description;
    private String standardPic;
    private String showtime;
    private String endtime;
    private String videoId;
    private String albumId;
    private String categoryId;
    private String url;
    /**
     * data is typed by T; with T as DataInfo, the row carries one song or video.
     */
    private T data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getStandardPic() {
        return standardPic;
    }

    public String getShowtime() {
        return showtime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUrl() {
        return url;
    }

    public T getData() {
        return data;
    }
}
