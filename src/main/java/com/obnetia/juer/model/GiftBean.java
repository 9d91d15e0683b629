/*
 * Holds one gift's id, name, three image URLs and cost field mb, plus the panel's click state. id,
 * type and clickTag are the only fields that can be changed through this class.
 */
package com.obnetia.juer.model;

/** A gift; clickTag is the gift panel's state (0 new, 1 not chosen, 2 chosen). */
public class GiftBean {
    private String id;
    private String name;
    /**
     * imgUrl, imgUrlSel and imgUrlUnSel are three separate images; choosing among them by clickTag
     * is left to callers.
     */
    private String imgUrl;
    private String imgUrlSel;
    private String imgUrlUnSel;
    private int mb;
    private String type;
    private int clickTag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgUrlSel() {
        return imgUrlSel;
    }

    public String getImgUrlUnSel() {
        return imgUrlUnSel;
    }

    public int getMb() {
        return mb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getClickTag() {
        return clickTag;
    }

    public void setClickTag(int clickTag) {
        this.clickTag = clickTag;
    }
}
