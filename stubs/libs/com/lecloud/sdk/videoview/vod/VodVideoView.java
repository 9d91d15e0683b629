// Plain stand-in for the LeCloud player SDK's VodVideoView: an on-demand view.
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
}
