/*
 * Builds a live-stream video view on the media-data base view, with a LivePlayer as its player. A
 * media-data result with code 6001 carries a LiveInfo. An active broadcast (state 1) starts
 * playing at the definition that onInterceptSelectDefiniton picks, and any other state goes to
 * processActionStatus. The cache setters only store values in fields, and the player receives them
 * each time it reports event 208. A setting changed after that event reaches the player only when
 * the event comes again. The time-shift calls are passed through to the player.
 */
package com.lecloud.sdk.videoview.live;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.api.timeshift.ItimeShiftListener;
import com.lecloud.sdk.player.IMediaDataLivePlayer;
import com.lecloud.sdk.player.IMediaDataPlayer;
import com.lecloud.sdk.player.live.LivePlayer;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;

public class LiveVideoView extends BaseMediaDataVideoView {

    /**
     * Defaults kept until event 208 copies them into the player; the setters below overwrite them.
     */
    private int mWaterMarkHight = 800;
    private int mWaterMarkLow = 200;
    private int mMaxDelayTime = 1000;
    private int mCachePreSize = 500;
    private int mCacheMaxSize = 10000;

    public LiveVideoView(Context context) {
        super(context);
    }

    @Override
    protected void initPlayer() {
        // The media-data and time-shift methods below cast the player created here to
        // IMediaDataPlayer and IMediaDataLivePlayer.
        player = new LivePlayer(context);
    }

    @Override
    protected void onInterceptMediaDataSuccess(int what, Bundle bundle) {
        // The base handling runs for every code, and code 6001 is then also handled as live data.
        super.onInterceptMediaDataSuccess(what, bundle);
        // 6001: live media data event
        if (what == 6001) {
            onInterceptLiveMediaDataSuccess(what, bundle);
        }
    }

    protected void onInterceptLiveMediaDataSuccess(int what, Bundle bundle) {
        // The LiveInfo is read from the bundle under the key "data", and its activity state
        // decides the branch.
        LiveInfo liveInfo = bundle.getParcelable("data");
        // Only state 1 starts playback: the definition is chosen from the stream's vtypes, with
        // the default vtype passed as the preferred one.
        if (liveInfo.getActivityState() == 1) {
            ((IMediaDataPlayer) player).setDataSourceByRate(onInterceptSelectDefiniton(liveInfo.getVtypes(), liveInfo.getDefaultVtype()));
        } else {
            processActionStatus(liveInfo.getActivityState());
        }
    }

    @Override
    protected void notifyPlayerEvent(int event, Bundle bundle) {
        super.notifyPlayerEvent(event, bundle);
        switch (event) {
            // 208: apply the cache settings to the player
            case 208:
                player.setCacheWatermark(mWaterMarkHight, mWaterMarkLow);
                player.setCachePreSize(mCachePreSize);
                player.setMaxDelayTime(mMaxDelayTime);
                player.setCacheMaxSize(mCacheMaxSize);
                break;
        }
    }

    /**
     * Empty hook for every non-playing activity state; subclasses override it to react, for
     * example with a status screen.
     */
    protected void processActionStatus(int status) {
    }

    @Override
    public void setCacheWatermark(int cacheWatermarkHight, int cacheWatermarkLow) {
        // Both values are only stored here and are not sent to the player until event 208.
        mWaterMarkHight = cacheWatermarkHight;
        mWaterMarkLow = cacheWatermarkLow;
    }

    @Override
    public void setCachePreSize(int cachePreSize) {
        mCachePreSize = cachePreSize;
    }

    @Override
    public void setCacheMaxSize(int cacheMaxSize) {
        mCacheMaxSize = cacheMaxSize;
    }

    @Override
    public void setMaxDelayTime(int maxDelayTime) {
        mMaxDelayTime = maxDelayTime;
    }

    @Override
    public void seekTimeShift(long millisecond) {
        ((IMediaDataLivePlayer) player).seekTimeShift(millisecond);
    }

    @Override
    public void setTimeShiftListener(ItimeShiftListener timeShiftListener) {
        ((IMediaDataLivePlayer) player).setTimeShiftListener(timeShiftListener);
    }

}
