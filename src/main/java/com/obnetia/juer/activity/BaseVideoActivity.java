/*
 * Shared base for screens that play a video, generic over the player view type V. play attaches
 * the view beneath the layout's other children and calls onPrepared when the player signals
 * readiness. The gift flow chains two requests: the gift list fills the balance field mb and opens
 * a GiftDialog, and choosing a gift pays for it. The gift being paid for is kept in sendingGift
 * and sendingNum until the pay reply arrives, then handed to the subclass through onGiftSent.
 * Player lifecycle calls follow the activity's own.
 */
package com.obnetia.juer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.base.BaseVideoView;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.model.MessageBean;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.GiftDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 播放页和直播页的共同部分: the title bar with its back button, the player view (V) in its layout,
 * messages over the picture, and gifts paid from the M bean balance for videoId.
 */
public abstract class BaseVideoActivity<V extends BaseVideoView> extends BaseActivity {
    /**
     * Set by the subclass before gifts are sent; it travels as resourceId in the pay request.
     */
    protected String videoId;
    protected V videoView;
    protected FrameLayout videoLayout;
    private View titleBar;
    private TextView tanmuText;
    private GiftDialog giftDialog;
    /**
     * Balance read from the gift-list reply; it is not lowered after paying, because each
     * showGiftDialog reads it again.
     */
    private int mb;
    /**
     * Remembered between the pay request and its reply, since the reply itself does not name the
     * gift.
     */
    private GiftBean sendingGift;
    private int sendingNum;

    @Override
    public void findViewById() {
        titleBar = findViewById(R.id.layout_title);
        findViewById(R.id.img_bac).setOnClickListener(this);
        videoLayout = getView(R.id.layout_video);
        tanmuText = getView(R.id.tv_tanmu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bac:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        try {
            // Actions are compared by identity against the ServiceAction constants; every
            // gift-list reply builds a new dialog from the fresh list.
            if (action == ServiceAction.Action_Gift_List) {
                JSONObject data = ((JSONObject) value).getJSONObject("data");
                mb = data.getInt("mb");
                List<GiftBean> gifts = new Gson().fromJson(data.getString("gifts"), new TypeToken<List<GiftBean>>() {
                }.getType());
                giftDialog = new GiftDialog(this, gifts, new GiftDialog.OnGiftListenner() {
                    @Override
                    public void onChoose(GiftBean bean, int num) {
                        sendGift(bean, num);
                    }

                    @Override
                    public void onSendGift(int num) {
                    }

                    @Override
                    public void onInitBuyMbGift() {
                    }
                });
                giftDialog.show();
                // Done after show(), when the dialog's content views exist.
                giftDialog.setLeftMbs((TextView) giftDialog.findViewById(R.id.tv_left_mbs));
                giftDialog.getLeftMbs().setText("(剩余M豆:" + mb + ")");
            } else if (action == ServiceAction.Action_Pay) {
                // Pay success closes the dialog and hands the remembered gift and count to the
                // subclass.
                giftDialog.dismiss();
                onGiftSent(sendingGift, sendingNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // Any failed request, gift or not, shows the server's message as a toast.
        Utils.toast(this, value.toString());
    }

    /** A tap on the 360° picture shows or hides the title bar. */
    protected void toggleTitleBar() {
        titleBar.setVisibility(titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Puts the view under the layout's others and plays the source; onPrepared once the player is prepared (208). */
    protected void play(V view, Bundle source) {
        videoView = view;
        view.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onStateResult(int event, Bundle bundle) {
                // Other player events are ignored; only 208 reaches onPrepared.
                if (event == 208) {
                    onPrepared();
                }
            }
        });
        // Index 0 puts the player beneath the layout's other children, so the cover, title bar and
        // messages stay on top.
        videoLayout.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        view.setDataSource(source);
    }

    protected abstract void onPrepared();

    /** Asked by the gift button of the comments or the chat room (after its login check): the gifts and the balance. */
    public void showGiftDialog() {
        // Tagged with this activity, so its requests can be cancelled by tag.
        SendActtionTool.get(Constants.URL_GIFT_LIST, this, ServiceAction.Action_Gift_List, this);
    }

    /** Within the balance, pays for the gifts; onGiftSent then announces them. */
    private void sendGift(GiftBean bean, int num) {
        // Example: a gift costing 10 with num 3 needs 30; with a balance of 20 it is refused here
        // and no request is sent.
        if (bean.getMb() * num > mb) {
            Utils.toast(this, "M豆余额不足");
            return;
        }
        sendingGift = bean;
        sendingNum = num;
        SendActtionTool.get(Constants.URL_GIFT_SEND, this, ServiceAction.Action_Pay, this,
                UrlTool.getMapParams("giftId", bean.getId(), "count", String.valueOf(num), "resourceId", videoId));
    }

    protected abstract void onGiftSent(GiftBean bean, int num);

    /** A message over the picture. */
    public void sendTanmu(MessageBean msg, boolean isSelf) {
        // Each message replaces the previous one, so only the latest is shown.
        tanmuText.setText(msg.getFromUserName() + "：" + msg.getMsg());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity itself is torn down.
        if (videoView != null) {
            videoView.onDestroy();
        }
        super.onDestroy();
    }
}
