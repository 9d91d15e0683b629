// Plain stand-in for ShareSDK's Platform: signs in, on the main thread, as the account ShareSDK's settings name.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformDb db;
    private boolean valid;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        db = new PlatformDb(name, null, null, null, null, null);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** true after a completed sign-in, until removeAccount. */
    public boolean isValid() {
        return valid;
    }

    public void removeAccount() {
        valid = false;
        db = new PlatformDb(name, null, null, null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored here. In ShareSDK, SSOSetting(true) turns off sign-in through the
     * platform's own app and uses web authorization instead.
     */
    public void SSOSetting(boolean disabled) {
    }

    /** Signs in and reads the account; the listener set before the call hears the outcome that ShareSDK.signInResult sets, later on the main thread. */
    public void showUser(String account) {
        // The account argument is ignored and no request goes out, unlike ShareSDK, which
        // authorizes with the platform and fetches the named user's details over the network.
        final PlatformActionListener listener = this.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ShareSDK.signInResult == ShareSDK.CANCEL) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                } else if (ShareSDK.signInResult == ShareSDK.ERROR) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable(name + " sign-in failed"));
                } else {
                    PlatformDb account = ShareSDK.accounts.get(name);
                    db = account != null ? account : new PlatformDb(name, name + "_10001", name + "测试用户", "", "m", "北京");
                    valid = true;
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("nickname", db.getUserName());
                    res.put("city", db.get("city"));
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /** What a share carries to one platform; ShareSDK.shares keeps those shared. */
    public static class ShareParams {
        private String platform;
        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String imageUrl;
        private int shareType;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
