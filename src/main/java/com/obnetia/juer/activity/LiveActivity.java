/*
 * Live-event screen: the intent supplies the video id, name, cover and the start and end times.
 * findViewById decides once, against the clock, whether the event is on, then asks for the live
 * detail. The detail reply mounts the chat fragment and, only when the event is on, builds a
 * regular or 360° live view and starts it through the base play. The cover hides when the player
 * is prepared, and paid gifts are announced in the chat.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lecloud.sdk.videoview.live.ActionLiveVideoView;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.fragment.LiveChatFragment;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyActionLiveVideoView;
import com.obnetia.juer.view.MyPanoActionLiveVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播页, opened by Utils.playVideoLive: the event's cover and name, its stream through the player
 * SDK while it is on (else the not-started or ended state), its chat room, and gifts.
 */
public class LiveActivity extends BaseVideoActivity<ActionLiveVideoView> {
    private String videoName;
    private String standardPic;
    /**
     * Start and end of the event in epoch milliseconds, parsed from string extras.
     */
    private long showtime;
    private long endTime;
    /** Between its start and its end when the screen opened. */
    private boolean isOn;
    private ImageView coverImg;
    private LiveChatFragment chatFragment;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live);
        Intent intent = getIntent();
        videoId = intent.getStringExtra(Constants.VIDEO_ID);
        videoName = intent.getStringExtra(Constants.VIDEO_NAME);
        standardPic = intent.getStringExtra("standardpic");
        // Both extras must be numeric strings; a missing or non-numeric value makes Long.parseLong
        // throw while the screen opens.
        showtime = Long.parseLong(intent.getStringExtra("演出时间表"));
        endTime = Long.parseLong(intent.getStringExtra("endTime"));
    }

    @Override
    public void findViewById() {
        super.findViewById();
        ((TextView) findViewById(R.id.tv_title)).setText(videoName);
        coverImg = getView(R.id.img_cover);
        TextView stateText = getView(R.id.tv_live_state);
        BitmapTool.getInstance().display(coverImg, standardPic);
        long now = System.currentTimeMillis();
        // Example: opened before showtime, the screen shows the not-started text and never plays;
        // times equal to either bound count as on.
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
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        try {
            if (action == CommentAction.Action_getVideoDetail) {
                JSONObject data = ((JSONObject) value).getJSONObject("data");
                // The fragment is mounted whether or not the event is on, so chat works before and
                // after the broadcast.
                chatFragment = LiveChatFragment.newInstance(data.getString("chatRoomId"), "");
                // Allowing state loss lets the commit succeed even when the reply arrives after
                // the activity has saved its state.
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_chat, chatFragment).commitAllowingStateLoss();
                if (isOn) {
                    play(data.getString("actionId"), data.getString("liveId"), data.optBoolean("pano"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Plays the activity's stream; the cover goes once the player is prepared. */
    private void play(String actionId, String liveId, boolean pano) {
        ActionLiveVideoView view;
        if (pano) {
            // The 360° view passes single taps to toggleTitleBar, so the title bar can be hidden
            // over the picture.
            MyPanoActionLiveVideoView panoView = new MyPanoActionLiveVideoView(this, new MyPanoActionLiveVideoView.onPanoLiveSingleClickedListenner() {
                @Override
                public void onSingleTapUp(MotionEvent ev) {
                    toggleTitleBar();
                }
            });
            panoView.setLiveId(liveId);
            view = panoView;
        } else {
            MyActionLiveVideoView liveView = new MyActionLiveVideoView(this);
            liveView.setLiveId(liveId);
            view = liveView;
        }
        Bundle bundle = new Bundle();
        // playMode and actionId go into the source bundle that the base play hands to
        // setDataSource.
        bundle.putInt("playMode", 10002);
        bundle.putString("actionId", actionId);
        play(view, bundle);
    }

    @Override
    protected void onPrepared() {
        coverImg.setVisibility(View.GONE);
    }

    /** The chat room announces the gifts. */
    @Override
    protected void onGiftSent(GiftBean bean, int num) {
        Utils.toast(this, "礼物赠送成功");
        // chatFragment is only set once the detail reply has arrived.
        chatFragment.sendGiftMessage(bean, num);
    }
}
