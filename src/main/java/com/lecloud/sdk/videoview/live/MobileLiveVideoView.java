/*
 * Gives the same deferred cache settings as LiveVideoView on a plain BaseVideoView, with a
 * MobileLivePlayer and no media-data or time-shift handling. Each setter stores its value, and
 * every time the player reports event 208 the stored watermarks, pre-size, delay and max size are
 * applied to the player.
 */
package com.lecloud.sdk.videoview.live;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.player.live.MobileLivePlayer;
import com.lecloud.sdk.videoview.base.BaseVideoView;

public class MobileLiveVideoView extends BaseVideoView {

    /**
     * Defaults used until a setter replaces them; they are read only when event 208 arrives.
     */
    private int mWaterMarkHight = 800;
    private int mWaterMarkLow = 200;
    private int mMaxDelayTime = 1000;
    private int mCachePreSize = 500;
    private int mCacheMaxSize = 10000;

    public MobileLiveVideoView(Context context) {
        super(context);
    }

    @Override
    protected void initPlayer() {
        player = new MobileLivePlayer(context);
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

    @Override
    public void setCacheWatermark(int cacheWatermarkHight, int cacheWatermarkLow) {
        // Stored only; the running player gets the new value at the next event 208.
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
}
