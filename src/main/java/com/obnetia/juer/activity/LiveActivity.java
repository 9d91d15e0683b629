package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.live.ActionLiveVideoView;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.fragment.LiveChatFragment;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.model.MessageBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.GiftDialog;
import com.obnetia.juer.view.MyActionLiveVideoView;
import com.obnetia.juer.view.MyPanoActionLiveVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 直播页, opened by Utils.playVideoLive: the event's cover and name, its stream through the player
 * SDK while it is on (else the not-started or ended state), its chat room, and gifts.
 */
public class LiveActivity extends BaseActivity {
    private String videoId;
    private String videoName;
    private String standardPic;
    private long showtime;
    private long endTime;
    /** Between its start and its end when the screen opened. */
    private boolean isOn;
    private View titleBar;
    private FrameLayout videoLayout;
    private ImageView coverImg;
    private TextView stateText;
    private TextView tanmuText;
    private ActionLiveVideoView videoView;
    private LiveChatFragment chatFragment;
    private GiftDialog giftDialog;
    private int mb;
    private GiftBean sendingGift;
    private int sendingNum;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live);
        Intent intent = getIntent();
        videoId = intent.getStringExtra(Constants.VIDEO_ID);
        videoName = intent.getStringExtra(Constants.VIDEO_NAME);
        standardPic = intent.getStringExtra("standardpic");
        showtime = Long.parseLong(intent.getStringExtra("演出时间表"));
        endTime = Long.parseLong(intent.getStringExtra("endTime"));
    }

    @Override
    public void findViewById() {
        titleBar = findViewById(R.id.layout_title);
        findViewById(R.id.img_bac).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(videoName);
        videoLayout = getView(R.id.layout_video);
        coverImg = getView(R.id.img_cover);
        stateText = getView(R.id.tv_live_state);
        tanmuText = getView(R.id.tv_tanmu);
        BitmapTool.getInstance().display(coverImg, standardPic);
        long now = System.currentTimeMillis();
        if (now < showtime) {
            stateText.setText("直播未开始");
        } else if (now > endTime) {
            stateText.setText("直播已结束");
        } else {
            isOn = true;
        }
        // The detail names the chat room and the player's activity and stream.
        SendActtionTool.get(Constants.URL_LIVE_DETAIL, this, CommentAction.Action_getVideoDetail, this,
                UrlTool.getMapParams("videoId", videoId));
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
            JSONObject data = ((JSONObject) value).getJSONObject("data");
            if (action == CommentAction.Action_getVideoDetail) {
                chatFragment = LiveChatFragment.newInstance(data.getString("chatRoomId"), "");
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_chat, chatFragment).commitAllowingStateLoss();
                if (isOn) {
                    play(data.getString("actionId"), data.getString("liveId"), data.optBoolean("pano"));
                }
            } else if (action == ServiceAction.Action_Gift_List) {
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
                giftDialog.setLeftMbs((TextView) giftDialog.findViewById(R.id.tv_left_mbs));
                giftDialog.getLeftMbs().setText("(剩余M豆:" + mb + ")");
            } else if (action == ServiceAction.Action_Pay) {
                giftDialog.dismiss();
                Utils.toast(this, "礼物赠送成功");
                chatFragment.sendGiftMessage(sendingGift, sendingNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        Utils.toast(this, value.toString());
    }

    /** Plays the activity's stream; the cover goes once the player is prepared (208). */
    private void play(String actionId, String liveId, boolean pano) {
        if (pano) {
            // A tap on the 360° picture shows or hides the title bar.
            MyPanoActionLiveVideoView view = new MyPanoActionLiveVideoView(this, new MyPanoActionLiveVideoView.onPanoLiveSingleClickedListenner() {
                @Override
                public void onSingleTapUp(MotionEvent ev) {
                    titleBar.setVisibility(titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            view.setLiveId(liveId);
            videoView = view;
        } else {
            MyActionLiveVideoView view = new MyActionLiveVideoView(this);
            view.setLiveId(liveId);
            videoView = view;
        }
        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onStateResult(int event, Bundle bundle) {
                if (event == 208) {
                    coverImg.setVisibility(View.GONE);
                }
            }
        });
        videoLayout.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Bundle bundle = new Bundle();
        bundle.putInt("playMode", 10002);
        bundle.putString("actionId", actionId);
        videoView.setDataSource(bundle);
    }

    /** Asked by the chat room's gift button (after its login check): the gifts and the balance. */
    public void showGiftDialog() {
        SendActtionTool.get(Constants.URL_GIFT_LIST, this, ServiceAction.Action_Gift_List, this);
    }

    /** Within the balance, pays for the gifts; the chat room then announces them. */
    private void sendGift(GiftBean bean, int num) {
        if (bean.getMb() * num > mb) {
            Utils.toast(this, "M豆余额不足");
            return;
        }
        sendingGift = bean;
        sendingNum = num;
        SendActtionTool.get(Constants.URL_GIFT_SEND, this, ServiceAction.Action_Pay, this,
                UrlTool.getMapParams("giftId", bean.getId(), "count", String.valueOf(num), "resourceId", videoId));
    }

    /** A chat-room message over the picture. */
    public void sendTanmu(MessageBean msg, boolean isSelf) {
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
        if (videoView != null) {
            videoView.onDestroy();
        }
        super.onDestroy();
    }
}
