/*
 * Holds one ranked work's id, title, user name and face picture, with viewCount as an int; all
 * fields are read-only here.
 */
package com.obnetia.juer.model;

/** A work on the rank list. */
public class RankBean {
    private String id;
    private String faceUrl;
    private String userName;
    private String title;
    private int viewCount;

    public String getId() {
        return id;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getTitle() {
        return title;
    }

    public int getViewCount() {
        return viewCount;
    }
}
