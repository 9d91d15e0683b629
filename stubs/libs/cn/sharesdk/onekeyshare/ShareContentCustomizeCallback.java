// Plain stand-in for OnekeyShare's ShareContentCustomizeCallback: adjusts a share for its platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
