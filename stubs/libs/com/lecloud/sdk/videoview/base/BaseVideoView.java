// Plain stand-in for the LeCloud player SDK's BaseVideoView: a FrameLayout whose player (made by initPlayer) takes the data source; player events reach notifyPlayerEvent; a 360° view (detectTaps) hands single taps to onSingleTapUp.
package com.lecloud.sdk.videoview.base;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lecloud.sdk.listener.OnPlayStateListener;
import com.lecloud.sdk.player.IPlayer;
import com.lecloud.sdk.videoview.VideoViewListener;

public abstract class BaseVideoView extends FrameLayout {

    protected Context context;
    protected IPlayer player;
    private VideoViewListener videoViewListener;
    private GestureDetector tapDetector;

    public BaseVideoView(Context context) {
        super(context);
        this.context = context;
        initPlayer();
        player.setOnPlayStateListener(new OnPlayStateListener() {
            @Override
            public void videoState(int state, Bundle bundle) {
                notifyPlayerEvent(state, bundle);
            }
        });
    }

    protected abstract void initPlayer();

    /** For the 360° views: a single tap reaches onSingleTapUp. */
    protected void detectTaps() {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                BaseVideoView.this.onSingleTapUp(e);
                return true;
            }
        });
    }

    public void onSingleTapUp(MotionEvent ev) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector != null ? tapDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /** LeCloud player params, e.g. on demand: "uuid", "vuid"; live activity: "actionId". */
    public void setDataSource(Bundle bundle) {
        player.setDataSource(bundle);
    }

    // nothing plays here, so the host's onResume and onPause leave nothing to do
    public void onResume() {
    }

    public void onPause() {
    }

    /** The player reports nothing more. */
    public void onDestroy() {
        player.setOnPlayStateListener(null);
    }

    public void setVideoViewListener(VideoViewListener videoViewListener) {
        this.videoViewListener = videoViewListener;
    }

    protected void notifyPlayerEvent(int event, Bundle bundle) {
        if (videoViewListener != null) {
            videoViewListener.onStateResult(event, bundle);
        }
    }

    public void setCacheWatermark(int cacheWatermarkHight, int cacheWatermarkLow) {
        player.setCacheWatermark(cacheWatermarkHight, cacheWatermarkLow);
    }

    public void setCachePreSize(int cachePreSize) {
        player.setCachePreSize(cachePreSize);
    }

    public void setCacheMaxSize(int cacheMaxSize) {
        player.setCacheMaxSize(cacheMaxSize);
    }

    public void setMaxDelayTime(int maxDelayTime) {
        player.setMaxDelayTime(maxDelayTime);
    }
}
