/*
 * Plays one video from the ids in its intent and lets the user move on to others. The flow runs
 * setContentView, which reads the extras, then findViewById, which builds the list and asks for
 * the detail, then onSuccess. Each detail answer renames the title, swaps in a new player and
 * points the shared CommentFragment at the video. Only while the list is still empty, it also
 * fills the list from the answer's videos, or else from a category request. onPrepared hides the
 * loading text and may start the trial timer on handler, which play and onDestroy clear.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.sdk.videoview.vod.VodVideoView;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.fragment.CommentFragment;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyPanoVODVideoView;
import com.obnetia.juer.view.MyVODVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页, opened by Utils.playVidoSimilar, playVideo and playAlbum: the video's name and its
 * playback through the player SDK, the album's videos (or, for a single video, its category's)
 * to play next, the comments (CommentFragment) and gifts.
 */
public class PlayActivity extends BaseVideoActivity<VodVideoView> {
    private String albumId;
    private String categoryId;
    private TextView titleText;
    private TextView stateText;
    /**
     * Shared by reference with videoAdapter, so showVideos edits it in place and notifies; its
     * emptiness is what keeps later detail answers from reloading the list.
     */
    private List<Opera> videos = new ArrayList<>();
    private CommonAdapter<Opera> videoAdapter;
    private CommentFragment commentFragment;
    private Dialog buyDialog;
    /**
     * Carries only the trial-length timer posted in checkBuy, so removeCallbacksAndMessages(null)
     * cancels exactly that.
     */
    private final Handler handler = new Handler();

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play);
        Intent intent = getIntent();
        // videoId is inherited and is overwritten with the id each detail answer returns.
        videoId = intent.getStringExtra(Constants.VIDEO_ID);
        albumId = intent.getStringExtra("albumId");
        // May be null or empty, in which case the category fallback in onSuccess is skipped.
        categoryId = intent.getStringExtra(Constants.VIDEO_TYPE);
    }

    @Override
    public void findViewById() {
        super.findViewById();
        titleText = getView(R.id.tv_title);
        // playAlbum puts no name: the album's video names itself when its detail arrives.
        titleText.setText(getIntent().getStringExtra(Constants.VIDEO_NAME));
        stateText = getView(R.id.tv_play_state);
        ListView videoList = getView(R.id.lv_play_videos);
        videoAdapter = new CommonAdapter<Opera>(this, android.R.layout.simple_list_item_1, videos) {
            @Override
            protected void convert(ViewHolder holder, Opera item, int position) {
                holder.setText(android.R.id.text1, item.getName());
            }
        };
        videoList.setAdapter(videoAdapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No album id here: the clicked video is looked up by its own id, and since the
                // list is no longer empty it stays as shown.
                getDetail(videos.get(position).getData().getVideoId(), null);
            }
        });
        // The first detail request; its answer drives playback, comments and the list.
        getDetail(videoId, albumId);
    }

    /** The video (or, with no video id, the album's first one): its name, player ids and album. */
    private void getDetail(String videoId, String albumId) {
        SendActtionTool.get(Constants.URL_VIDEO_DETAIL, this, CommentAction.Action_getVideoDetail, this,
                UrlTool.getMapParams(Constants.VIDEO_ID, videoId, "albumId", albumId));
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        try {
            JSONObject json = (JSONObject) value;
            if (action == CommentAction.Action_getVideoDetail) {
                // getString throws on any missing key, so a detail without videoId, name, uuid or
                // vuid falls to the catch; pano alone is optional and defaults to false.
                JSONObject data = json.getJSONObject("data");
                videoId = data.getString("videoId");
                titleText.setText(data.getString("name"));
                play(data.getString("uuid"), data.getString("vuid"), data.optBoolean("pano"));
                // Comments use the videoId just assigned above, so a later pick re-targets the
                // same fragment.
                showComments();
                // Only the first answer fills the list. If videos is missing, getString throws and
                // this step is skipped through the catch, after playback has already begun.
                if (videos.isEmpty()) {
                    List<Opera> album = parseOperas(data.getString("videos"));
                    if (!album.isEmpty()) {
                        showVideos(album);
                    } else if (!TextUtils.isEmpty(categoryId)) {
                        SendActtionTool.get(Constants.URL_VIDEOITEM, this, ServiceAction.Action_VideoType, this,
                                UrlTool.getMapParams("categoryId", categoryId, "terminal", "3", "pageNum", "1"));
                    }
                }
            } else if (action == ServiceAction.Action_VideoType) {
                // The category answer's data array replaces the list.
                showVideos(parseOperas(json.getString("data")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<Opera> parseOperas(String json) {
        // Gson builds the list from the JSON text; the anonymous TypeToken subclass keeps the
        // element type Opera available at runtime.
        return new Gson().fromJson(json, new TypeToken<List<Opera>>() {
        }.getType());
    }

    private void showVideos(List<Opera> list) {
        // Clear then addAll keeps the same list object the adapter holds.
        videos.clear();
        videos.addAll(list);
        videoAdapter.notifyDataSetChanged();
    }

    /** Plays the video; "加载中" shows until the player is prepared (208). */
    private void play(String uuid, String vuid, boolean pano) {
        if (videoView != null) {
            // Order matters: the old trial timer is dropped first so it cannot pause the new
            // video, then the old player is destroyed and detached so only one view plays.
            handler.removeCallbacksAndMessages(null);
            videoView.onDestroy();
            videoLayout.removeView(videoView);
        }
        // Shown on every switch; onPrepared hides it again.
        stateText.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("playMode", 10000);
        bundle.putString("uuid", uuid);
        bundle.putString("vuid", vuid);
        // Panorama videos get the view whose single tap toggles the title bar, others get
        // MyVODVideoView; the base class's play overload receives the view and the bundle.
        play(pano ? new MyPanoVODVideoView(this, new MyPanoVODVideoView.onPanoSingleClickedListenner() {
            @Override
            public void onSingleTapUp(MotionEvent ev) {
                toggleTitleBar();
            }
        }) : new MyVODVideoView(this), bundle);
    }

    @Override
    protected void onPrepared() {
        stateText.setVisibility(View.GONE);
        checkBuy();
    }

    /** A video that must be bought plays for its trial, then stops and offers the purchase. */
    private void checkBuy() {
        // Runs on each prepare, so each newly played video that needs buying starts its own timer.
        // getTryLookTime is in seconds and is multiplied as a long: 300 gives a delay of 300000
        // ms.
        if (videoView.getNeedbuy() == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.onPause();
                    // albumId is the one from the intent; detail answers never change it.
                    // buyDialog always holds the dialog now shown, so each listener dismisses the
                    // right one.
                    buyDialog = DialogTool.createBuyVideo(PlayActivity.this, albumId, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyDialog.dismiss();
                            // Any other button of the first dialog only closes it, leaving the
                            // video paused.
                            if (v.getId() == R.id.tv_buy_now) {
                                buyDialog = DialogTool.createChoiseBuyType(PlayActivity.this, albumId, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        buyDialog.dismiss();
                                        // Every button except cancel in the type dialog starts
                                        // payment for the album.
                                        if (v.getId() != R.id.tv_cancle_choisetype) {
                                            Utils.startPay(albumId, PlayActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }, videoView.getTryLookTime() * 1000L);
        }
    }

    private void showComments() {
        if (commentFragment == null) {
            commentFragment = new CommentFragment();
            Bundle args = new Bundle();
            args.putString("videoId", videoId);
            args.putBoolean("iswrs", false);
            commentFragment.setArguments(args);
            // commitNow runs the transaction at once, so the fragment is attached before the
            // refresh below; allowing state loss lets it run even after the state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_comment, commentFragment)
                    .commitNowAllowingStateLoss();
        } else {
            // Later videos reuse the same fragment with the new id.
            commentFragment.setVideoId(videoId);
        }
        commentFragment.refresh();
    }

    /** The comments announce the gift (and say it was sent). */
    @Override
    protected void onGiftSent(GiftBean bean, int num) {
        commentFragment.initGiftPinglun(bean, num);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending trial timer so it cannot pause a destroyed player or open a dialog on a
        // finished activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
