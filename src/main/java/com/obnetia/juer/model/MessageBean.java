/*
 * Holds one chat-room message: either text in msg, or a gift described by the gift fields and
 * count, along with the sender's id, name and picture. The gift's image URL and id, and the
 * recipient's id and name, have setters but no getters here, so callers can fill them in but
 * cannot read them back through this class.
 */
package com.obnetia.juer.model;

/** A chat-room message (type 1 text, 3 gift), also its wire form. */
public class MessageBean {
    private String fromUserId;
    private String fromUserName;
    private String fromUserPic;
    /**
     * buildTime is a long timestamp whose unit is not fixed by this class.
     */
    private long buildTime;
    private int type;
    private String msg;
    private String gifImgUrl;
    private String giftId;
    private String giftUserId;
    private String giftUserName;
    /**
     * count defaults to 0 when never set, so code building a gift message must set it rather than
     * rely on a default of 1.
     */
    private int count;
    private String giftName;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserPic() {
        return fromUserPic;
    }

    public void setFromUserPic(String fromUserPic) {
        this.fromUserPic = fromUserPic;
    }

    public long getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(long buildTime) {
        this.buildTime = buildTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGifImgUrl(String gifImgUrl) {
        this.gifImgUrl = gifImgUrl;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftUserId(String giftUserId) {
        this.giftUserId = giftUserId;
    }

    public void setGiftUserName(String giftUserName) {
        this.giftUserName = giftUserName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }
}
