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
    private ShareInfo mShareInfo;

    public ShareDialog(Context context, ShareInfo shareInfo) {
        super(context, R.style.buyvideo_dialog);
        mShareInfo = shareInfo;
        setContentView(R.layout.dialog_share);
        int[] ids = {R.id.tv_share_wechat, R.id.tv_share_moments, R.id.tv_share_qq, R.id.tv_share_qzone, R.id.tv_share_weibo, R.id.tv_share_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setmShareInfo(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tv_share_wechat:
                Utils.showShare(getContext(), "Wechat", mShareInfo);
                break;
            case R.id.tv_share_moments:
                Utils.showShare(getContext(), "WechatMoments", mShareInfo);
                break;
            case R.id.tv_share_qq:
                Utils.showShare(getContext(), "QQ", mShareInfo);
                break;
            case R.id.tv_share_qzone:
                Utils.showShare(getContext(), "QZone", mShareInfo);
                break;
            case R.id.tv_share_weibo:
                Utils.showShare(getContext(), "SinaWeibo", mShareInfo);
                break;
        }
    }
}
