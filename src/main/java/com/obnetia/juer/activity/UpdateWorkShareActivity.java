/*
 * Shows the upload-success screen for a finished work and lets the user share it. The layout step
 * reads the workname, url and id extras into fields. findViewById then binds the views, fills in
 * the user's avatar, name and work title, wires the click handlers, and builds the share link from
 * the stored user id and the id extra. Each share button picks a random caption and passes the
 * platform name, caption and link to the static showShare. showShare configures OnekeyShare,
 * rewrites the parameters per platform in a callback and then shows it.
 */
package com.obnetia.juer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.obnetia.juer.R;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.RandomUtil;
import com.obnetia.juer.view.RoundAngleImageView;

public class UpdateWorkShareActivity extends BaseActivity {

    private RoundAngleImageView picImg;
    private TextView username, workName;

    private RoundAngleImageView userIcon;
    private UserEntity userEntity;
    private ImageView closeImg;
    private TextView title;
    private RelativeLayout shareWechat, shareFriend, shareWebo, shareQQ;
    private String shareUrl;
    private TextView lookWorkNow;
    private String workname;
    private String playUrl;


    /**
     * Four captions. Each share picks one by index, so adding or removing entries changes the
     * bound that onClick passes to RandomUtil.
     */
    private String[] shareContent = {"奴家刚刚学了新曲儿，官人，您真的不要来听听吗？", "虽说这是寡人无聊时的作品，尔等也需速速前来围观！", "未来戏曲界新星即将诞生，走过路过千万不要错过呀~", "《老九门》的二月红算什么，这才是最最正宗的戏曲，不服来战！"};
    private String id;

    /**
     * Copies the extras into fields. With no intent all three stay null, and a null id still lands
     * in the share link as the text "null", because string concatenation renders null that way.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            workname = intent.getStringExtra("workname");
            playUrl = intent.getStringExtra("url");
            id = intent.getStringExtra("id");
        }
    }


    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_finishuodate_share);
        // Runs after the layout is set, so workname and id are already filled when findViewById
        // builds the title text and the share link.
        initIntentData();
    }

    @Override
    public void findViewById() {
        // The stored user's entity supplies the userId part of the share link built at the end of
        // this method.
        userEntity = UserService.getInstance().getUserBean(this);

        closeImg = (ImageView) findViewById(R.id.img_bac);
        closeImg.setImageResource(R.drawable.icon_delet);
        closeImg.setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("上传成功");
        findViewById(R.id.tv_right).setVisibility(View.GONE);

        lookWorkNow = (TextView) findViewById(R.id.lookMyWorks);

        userIcon = (RoundAngleImageView) findViewById(R.id.picImg);
        username = (TextView) findViewById(R.id.tv_people);
        workName = (TextView) findViewById(R.id.tv_name_work);
        // Must come after userIcon, username and workName are bound above, because initUserinfo
        // writes into all three.
        initUserinfo();
        shareWechat = (RelativeLayout) findViewById(R.id.share_wechat);
        shareFriend = (RelativeLayout) findViewById(R.id.share_pyq);
        shareWebo = (RelativeLayout) findViewById(R.id.share_sina);
        shareQQ = (RelativeLayout) findViewById(R.id.share_qq);

        shareWechat.setOnClickListener(this);
        shareFriend.setOnClickListener(this);
        shareWebo.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        lookWorkNow.setOnClickListener(this);
        // Example: user id 5 and id extra "12" give Constants.URL_PlayMedia_Share followed by
        // ?userId=5&audioId=12. Every share button uses this one link.
        shareUrl = Constants.URL_PlayMedia_Share + "?userId=" + userEntity.getId() + "&audioId=" + id;

    }


    /**
     * Fetches the user again from UserService, this time with the application context. It loads
     * the face URL into the round avatar with Glide, shows the user name, and wraps the work name
     * in 《》 title marks.
     */
    private void initUserinfo() {
        UserEntity userBean = UserService.getInstance().getUserBean(getApplicationContext());
        String faceUrl = userBean.getFaceUrl();
        String userName = userBean.getUserName();
        Glide.with(this).load(faceUrl).into(userIcon);
        username.setText(userName);
        workName.setText("《" + workname + "》");
    }

    @Override
    public void onClick(View v) {


        // Only the share cases assign platform, and they use it just to get the platform's name
        // string for showShare.
        Platform platform;
        switch (v.getId()) {
            case R.id.share_wechat:
                platform = ShareSDK.getPlatform(Wechat.NAME);
                // The bound passed is length - 1, which is 3 for the four captions. Which indexes
                // can come back depends on RandomUtil.
                int randomInt = RandomUtil.getRandomInt(shareContent.length - 1);
                showShare(this, platform.getName(), shareContent[randomInt], shareUrl);
                break;
            case R.id.share_pyq:
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                int randomInt1 = RandomUtil.getRandomInt(shareContent.length - 1);
                showShare(this, platform.getName(), shareContent[randomInt1], shareUrl);
                break;
            case R.id.share_sina:
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                int randomInt2 = RandomUtil.getRandomInt(shareContent.length - 1);
                showShare(this, platform.getName(), shareContent[randomInt2], shareUrl);

                LogUtils.d("新浪微博");
                break;
            case R.id.share_qq:
                // The QQ button shares to QZone.NAME, so showShare's QZone branch handles it, not
                // its QQ branch.
                platform = ShareSDK.getPlatform(QZone.NAME);
                int randomInt3 = RandomUtil.getRandomInt(shareContent.length - 1);
                showShare(this, platform.getName(), shareContent[randomInt3], shareUrl);
                LogUtils.d("QQ空间分享");
                break;
            case R.id.lookMyWorks:
                // Opens the local recordings list without finishing this screen.
                startActivity(new Intent(this, LocalRecordActivity.class));
                break;
            case R.id.img_bac:
                finish();
                break;
        }
    }

    /**
     * 分享功能
     *
     * @param mContext        上下文
     * @param platformToShare 指定直接分享平台名称
     * @param shareContent    分享内容
     * @param shareurl        分享链接
     */
    public static void showShare(Context mContext, String platformToShare, String shareContent, final String shareurl) {
        // Static so that any screen can call it with its own context. The SDK is initialized on
        // every call, before the OnekeyShare builder is created.
        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();

        // A null or empty name skips setPlatform, so the builder gets no fixed target platform.
        if (!TextUtils.isEmpty(platformToShare)) {
            oks.setPlatform(platformToShare);
        }

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // These defaults apply to every platform. The callback below overwrites title, text, URLs
        // and image for the five platform names it checks, matched by exact string.
        oks.setTitle("名角儿");
        oks.setTitleUrl(shareurl); // 标题的超链接
        oks.setText(shareContent);
        oks.setUrl(shareurl);
        oks.setComment(shareContent); // 我对这条分享的评论
        oks.setSite(mContext.getString(R.string.app_name));
        oks.setSiteUrl(shareurl);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                if ("QZone".equals(platform.getName())) {
                    paramsToShare.setTitle("名角儿");
                    paramsToShare.setText(shareContent);
                    paramsToShare.setTitleUrl(shareurl);
                    paramsToShare.setUrl(shareurl);
                    paramsToShare.setImageUrl("http://img.app.example/icon/icon.png");
                }
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setTitle("名角儿");
                    // Weibo gets the link appended directly after the caption, with no separator,
                    // plus its own image constant.
                    paramsToShare.setText(shareContent + shareurl);
                    paramsToShare.setTitleUrl(shareurl);
                    paramsToShare.setUrl(shareurl);
                    paramsToShare.setImageUrl(Constants.Share_Image_Wibo);
                }

                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setTitle("名角儿");
                    paramsToShare.setText(shareContent);
                    paramsToShare.setTitleUrl(shareurl);
                    paramsToShare.setUrl(shareurl);
                    paramsToShare.setImageUrl("http://img.app.example/icon/icon.png");
                    // Both WeChat types are sent as a web page, so the link is the target of the
                    // share.
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }

                // Matches only callers that pass the QQ platform name.
                if ("QQ".equals(platform.getName())) {
                    paramsToShare.setTitle("名角儿");
                    paramsToShare.setText(shareContent);
                    paramsToShare.setTitleUrl(shareurl);
                    paramsToShare.setUrl(shareurl);
                    paramsToShare.setImageUrl("http://img.app.example/icon/icon.png");
                }
                if ("WechatMoments".equals(platform.getName())) {
                    // Moments uses the caption as the title instead of the fixed app title.
                    paramsToShare.setTitle(shareContent);
                    paramsToShare.setText(shareContent);
                    paramsToShare.setTitleUrl(shareurl);
                    paramsToShare.setUrl(shareurl);
                    paramsToShare.setImageUrl("http://img.app.example/icon/icon.png");
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
            }
        });

        // 启动分享GUI
        oks.show(mContext);

    }

}
