/*
 * Holds one comment: its id, its author as a UserEntity, its body as a list of Content parts, and
 * its build time.
 */
package com.obnetia.juer.model;

import java.util.List;

/** A comment; tag is the list's date-header state. */
public class VideoPinglun {
    private String id;
    private UserEntity userEntity;
    /**
     * The body is split into typed Content parts, so rendering means walking the list and handling
     * each part by its type.
     */
    private List<Content> content;
    private long buildTime;
    /**
     * tag holds list display state as an int, and this class gives it no fixed values.
     */
    private int tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public long getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(long buildTime) {
        this.buildTime = buildTime;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
