// Plain stand-in for the LeCloud skin's PanoVodVideoView: a 360° on-demand view; a single tap reaches onSingleTapUp.
package com.lecloud.skin.videoview.pano.vod;

import android.content.Context;

import com.lecloud.sdk.videoview.vod.VodVideoView;

public class PanoVodVideoView extends VodVideoView {

    public PanoVodVideoView(Context context) {
        super(context);
        detectTaps();
    }

    /** Returns the mode now in use. */
    protected int switchControllMode(int mode) {
        return mode;
    }

    protected int switchDisplayMode(int mode) {
        return mode;
    }
}
