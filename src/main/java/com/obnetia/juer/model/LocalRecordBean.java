/*
 * Records one on-device recording: its file path, lyric text path, owning user, related opera id,
 * cover picture, length and time, with most fields settable. remoteUrl can be written, but this
 * class offers no getter for it.
 */
package com.obnetia.juer.model;

/** A recording kept on the device (pref TYPE_DATA_Local_record). */
public class LocalRecordBean {
    private String id;
    private String userId;
    private String path;
    private String name;
    /**
     * songTextPath is a second file path alongside path, and the two are stored independently.
     */
    private String songTextPath;
    private String operaId;
    private String imgPic;
    /**
     * type and isUpdate are plain ints; this class gives their values no fixed meaning or range.
     */
    private int type;
    /**
     * songLength and time are longs with no unit set here, so callers must agree on one; mixing
     * seconds and milliseconds would skew any comparison.
     */
    private long songLength;
    private int isUpdate;
    private long time;
    private String remoteUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSongTextPath() {
        return songTextPath;
    }

    public void setSongTextPath(String songTextPath) {
        this.songTextPath = songTextPath;
    }

    public String getOperaId() {
        return operaId;
    }

    public void setOperaId(String operaId) {
        this.operaId = operaId;
    }

    public String getImgPic() {
        return imgPic;
    }

    public void setImgPic(String imgPic) {
        this.imgPic = imgPic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSongLength() {
        return songLength;
    }

    public void setSongLength(long songLength) {
        this.songLength = songLength;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
