package com.obnetia.juer.model;

/** The reply to a posted comment. */
public class Pinglun {
    private String id;
    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }
}
