// Plain stand-in for ShareSDK's OnekeyShare: show() records the share in ShareSDK.shares and reports it done.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private String platform;
    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    // comment and site only show on platforms' pages; not recorded
    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /**
     * Here nothing is sent and success is always reported; ShareSDK's show opens its share page,
     * where sharing can fail or be cancelled.
     */
    public void show(Context context) {
        Platform target = ShareSDK.getPlatform(platform);
        params.setPlatform(target.getName());
        if (callback != null) {
            callback.onShare(target, params);
        }
        ShareSDK.shares.add(params);
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }
}
