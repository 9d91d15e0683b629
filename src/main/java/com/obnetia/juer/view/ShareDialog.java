/*
 * Bottom-anchored, full-width dialog of share buttons. Any button, cancel included, closes it; a
 * platform button then passes its platform name and the current ShareInfo to Utils.showShare.
 */
package com.obnetia.juer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.obnetia.juer.R;
import com.obnetia.juer.model.ShareInfo;
import com.obnetia.juer.utils.Utils;

/**
 * 分享面板：点选一个平台后由 Utils.showShare 分享到该平台。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Each id must exist in dialog_share, since the constructor sets a click listener on every
     * one.
     */
    private static final int[] IDS = {R.id.tv_share_wechat, R.id.tv_share_moments, R.id.tv_share_qq, R.id.tv_share_qzone, R.id.tv_share_weibo, R.id.tv_share_cancel};
    /** The platform each button of IDS shares to; the last, cancel, shares nowhere. */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};
    private ShareInfo mShareInfo;

    public ShareDialog(Context context, ShareInfo shareInfo) {
        super(context, R.style.buyvideo_dialog);
        mShareInfo = shareInfo;
        setContentView(R.layout.dialog_share);
        for (int id : IDS) {
            findViewById(id).setOnClickListener(this);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets one dialog be reused for other content; the next click shares whichever ShareInfo was
     * set last.
     */
    public void setmShareInfo(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before sharing, so it is closed whichever button was pressed.
        dismiss();
        // The loop runs only to PLATFORMS.length, so the cancel id at the end of IDS is never
        // matched.
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (v.getId() == IDS[i]) {
                Utils.showShare(getContext(), PLATFORMS[i], mShareInfo);
            }
        }
    }
}
