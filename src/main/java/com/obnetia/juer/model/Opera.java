/*
 * Describes one item in the song, video and work lists, with its own id, names, pictures, category
 * and album. It nests an OperaVideoInfo that holds the playable media. Both classes are
 * Serializable, so an Opera travels with its nested info. OperaVideoInfo bases equality and
 * hashing on audioId alone, so sets and maps keep one entry per song.
 */
package com.obnetia.juer.model;

import java.io.Serializable;

/** An item of the song, video and work lists. */
public class Opera implements Serializable {
    /**
     * id has no setter here, unlike name and title, so code in this class can only read it.
     */
    private String id;
    /**
     * name and title are separate fields, and nothing here keeps them in step, so a list row must
     * choose which one to show.
     */
    private String name;
    private String title;
    private String description;
    private String type;
    private String standardPic;
    private String faceUrl;
    private String categoryId;
    private String albumId;
    private String viewCount;
    private String showTime;
    private String buildTime;
    /**
     * data may stay null; toString then prints data=null instead of throwing, because string
     * concatenation turns null into the text null.
     */
    private OperaVideoInfo data;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStandardPic() {
        return standardPic;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public OperaVideoInfo getData() {
        return data;
    }

    public void setData(OperaVideoInfo data) {
        this.data = data;
    }

    /** A song or video of a list item; two are the same song when their audioId is. */
    public static class OperaVideoInfo implements Serializable {
        private String videoId;
        /**
         * audioId is the equality and hash key. Changing it with setAudioId after the info is put
         * in a HashSet, or used as a HashMap key, changes its hash, and the collection can then no
         * longer find it.
         */
        private String audioId;
        private String name;
        private String whenlong;
        private String starringName;
        private String starringId;
        private String playUrl;
        private String accompanyUrl;
        private String lyricUrl;
        private String albumId;
        private String bigImgUrl;
        private String smallImgUrl;
        /**
         * isLike is an int, and this class does not limit it to any range.
         */
        private int isLike;
        private String buildTime;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getAudioId() {
            return audioId;
        }

        public void setAudioId(String audioId) {
            this.audioId = audioId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getWhenlong() {
            return whenlong;
        }

        public void setWhenlong(String whenlong) {
            this.whenlong = whenlong;
        }

        public String getStarringName() {
            return starringName;
        }

        public void setStarringName(String starringName) {
            this.starringName = starringName;
        }

        public String getStarringId() {
            return starringId;
        }

        public void setStarringId(String starringId) {
            this.starringId = starringId;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public String getAccompanyUrl() {
            return accompanyUrl;
        }

        public void setAccompanyUrl(String accompanyUrl) {
            this.accompanyUrl = accompanyUrl;
        }

        public String getLyricUrl() {
            return lyricUrl;
        }

        public void setLyricUrl(String lyricUrl) {
            this.lyricUrl = lyricUrl;
        }

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public String getBigImgUrl() {
            return bigImgUrl;
        }

        public void setBigImgUrl(String bigImgUrl) {
            this.bigImgUrl = bigImgUrl;
        }

        public String getSmallImgUrl() {
            return smallImgUrl;
        }

        public void setSmallImgUrl(String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
        }

        public int getIsLike() {
            return isLike;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public String getBuildTime() {
            return buildTime;
        }

        public void setBuildTime(String buildTime) {
            this.buildTime = buildTime;
        }

        /**
         * Equality rests on audioId alone. Infos with audioId "a1" but different videoId, name or
         * playUrl are equal, so a HashSet keeps only the first. A null argument or another type
         * fails the instanceof test, and when this info's audioId is null, equals returns false.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof OperaVideoInfo && audioId != null && audioId.equals(((OperaVideoInfo) o).audioId);
        }

        /**
         * Matches equals by hashing audioId, so equal infos always share a hash; a null audioId
         * hashes to 0.
         */
        @Override
        public int hashCode() {
            return audioId == null ? 0 : audioId.hashCode();
        }

        /**
         * Prints only the audio and video ids, name, artist, length and play URL; the
         * accompaniment, lyric, album, image and like fields are left out.
         */
        @Override
        public String toString() {
            return "OperaVideoInfo{audioId=" + audioId + ", videoId=" + videoId + ", name=" + name + ", starringName="
                    + starringName + ", whenlong=" + whenlong + ", playUrl=" + playUrl + "}";
        }
    }

    /**
     * Prints the nested info through its own toString, so its audioId and playUrl appear inside
     * data=.
     */
    @Override
    public String toString() {
        return "Opera{id=" + id + ", name=" + name + ", title=" + title + ", categoryId=" + categoryId + ", albumId="
                + albumId + ", data=" + data + "}";
    }
}
