/*
 * Holds one typed piece of a comment's body; VideoPinglun keeps a list of these, and both fields
 * are plain strings.
 */
package com.obnetia.juer.model;

/** One part of a comment (type "1": text). */
public class Content {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
