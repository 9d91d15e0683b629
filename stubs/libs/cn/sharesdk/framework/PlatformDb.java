// Plain stand-in for ShareSDK's PlatformDb: the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String platformName;
    private final String userId;
    private final String userName;
    private final String userIcon;
    private final String userGender;
    private final String city;

    /** userGender: "m" or "f". */
    public PlatformDb(String platformName, String userId, String userName, String userIcon, String userGender, String city) {
        this.platformName = platformName;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
        this.city = city;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    /**
     * Only "city" gives a value here and every other key gives null; ShareSDK's PlatformDb returns
     * what is stored under any key.
     */
    public String get(String key) {
        return "city".equals(key) ? city : null;
    }
}
