/*
 * Holds a third-party profile's open id, name, sex, face URL, source and location as strings.
 * openId can be set but has no getter, so toString is the only code in this class that reads it.
 */
package com.obnetia.juer.model;

/** A third-party account's profile, sent at login. */
public class OpenInfoBean {
    private String openId;
    private String name;
    private String sex;
    private String userFace;
    private String sourse;
    private String location;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getSourse() {
        return sourse;
    }

    public void setSourse(String sourse) {
        this.sourse = sourse;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Lists every field, including openId and userFace, so a logged instance shows the full
        // profile.
        return "OpenInfoBean{openId=" + openId + ", name=" + name + ", sex=" + sex + ", userFace=" + userFace
                + ", sourse=" + sourse + ", location=" + location + "}";
    }
}
