/*
 * Describes a user profile: identity, contact, sex and age, signature, pictures, categories, bound
 * third-party accounts as OpenUser items, and whether this user is followed. Most fields can be
 * set, but openUser, rongcloudToken and status can only be read through this class. Life pictures
 * are kept in the nested PicturesBean as one string rather than a list.
 */
package com.obnetia.juer.model;

import java.util.List;

/** The logged-in user or another user. sex: 0 female, 1 male; isAttention: 1 when followed. */
public class UserEntity {
    private String id;
    private String userName;
    private String faceUrl;
    private String mobile;
    /**
     * sex is an int, and codes other than 0 and 1 are not rejected here.
     */
    private int sex;
    /**
     * age is a string, so any arithmetic on it needs parsing first.
     */
    private String age;
    private String sign;
    private String backgroundUrl;
    /**
     * categorys and openUser stay null until assigned, so callers must check them before
     * iterating.
     */
    private List<ClassificationBean> categorys;
    private PicturesBean pictures;
    private List<OpenUser> openUser;
    /**
     * isAttention is an int rather than a boolean, and setIsAttention accepts any value.
     */
    private int isAttention;
    private String rongcloudToken;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public List<ClassificationBean> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<ClassificationBean> categorys) {
        this.categorys = categorys;
    }

    public PicturesBean getPictures() {
        return pictures;
    }

    public void setPictures(PicturesBean pictures) {
        this.pictures = pictures;
    }

    public List<OpenUser> getOpenUser() {
        return openUser;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public String getRongcloudToken() {
        return rongcloudToken;
    }

    public int getStatus() {
        return status;
    }

    /** The user's life pictures, data = comma-joined URLs. */
    public static class PicturesBean {
        /**
         * data is one string that callers split on commas: "u1,u2" yields two URLs.
         */
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    @Override
    public String toString() {
        // Prints id, userName, mobile and sex only; pictures, lists and the token are left out.
        return "UserEntity{id=" + id + ", userName=" + userName + ", mobile=" + mobile + ", sex=" + sex + "}";
    }
}
