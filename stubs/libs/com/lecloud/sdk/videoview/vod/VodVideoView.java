// Plain stand-in for the LeCloud player SDK's VodVideoView: an on-demand view; no purchase is known to it, so every video needs buying after its trial.
package com.lecloud.sdk.videoview.vod;

import android.content.Context;

import com.lecloud.sdk.player.BasePlayer;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;

public class VodVideoView extends BaseMediaDataVideoView {

    public VodVideoView(Context context) {
        super(context);
    }

    @Override
    protected void initPlayer() {
        player = new BasePlayer(context);
    }

    /** 1: the video must be bought to be watched past its trial. */
    public int getNeedbuy() {
        return 1;
    }

    /** The trial, in seconds. */
    public int getTryLookTime() {
        return 300;
    }
}
