/*
 * Holds a share's text, title, target URL and image URL as strings set by callers; imageUrl can be
 * set, but this class offers no getter for it.
 */
package com.obnetia.juer.model;

/** What a share sends. */
public class ShareInfo {
    private String text;
    private String title;
    private String shareUrl;
    private String imageUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
