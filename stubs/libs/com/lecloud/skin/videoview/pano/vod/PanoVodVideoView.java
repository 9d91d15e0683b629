// Plain stand-in for the LeCloud skin's PanoVodVideoView: a 360° on-demand view keeping its control and display modes; a single tap reaches onSingleTapUp.
package com.lecloud.skin.videoview.pano.vod;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lecloud.sdk.videoview.vod.VodVideoView;

public class PanoVodVideoView extends VodVideoView {

    private int controllMode;
    private int displayMode;
    private final GestureDetector tapDetector;

    public PanoVodVideoView(Context context) {
        super(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                PanoVodVideoView.this.onSingleTapUp(e);
                return true;
            }
        });
    }

    /** Returns the mode now in use. */
    protected int switchControllMode(int mode) {
        controllMode = mode;
        return controllMode;
    }

    protected int switchDisplayMode(int mode) {
        displayMode = mode;
        return displayMode;
    }

    public void onSingleTapUp(MotionEvent ev) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event);
    }
}
