/*
 * Pairs a video's album id and category id, both strings that can be read and set.
 */
package com.obnetia.juer.model;

/** A video's album and category. */
public class VideoPlayInfo {
    private String albumId;
    private String categoryId;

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
}
