// Plain stand-in for the LeCloud skin's PanoActionLiveVideoView: a 360° live activity view; a single tap reaches onSingleTapUp.
package com.lecloud.skin.videoview.pano.live;

import android.content.Context;

import com.lecloud.sdk.videoview.live.ActionLiveVideoView;

public class PanoActionLiveVideoView extends ActionLiveVideoView {

    public PanoActionLiveVideoView(Context context) {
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
