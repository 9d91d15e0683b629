// Plain stand-in for ShareSDK: one Platform per name; its static settings say how sign-in ends and as whom, and it keeps what was shared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    public static final int COMPLETE = 0;
    public static final int CANCEL = 1;
    public static final int ERROR = 2;

    /** Setting: how sign-ins end, COMPLETE, CANCEL or ERROR. */
    public static int signInResult = COMPLETE;
    /** Setting: the account each platform (by name) signs in as; one not listed signs in as "<name>_10001", "<name>测试用户", gender "m", city "北京". */
    public static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();
    /** Every share made, oldest first. */
    public static final List<Platform.ShareParams> shares = new ArrayList<Platform.ShareParams>();

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
