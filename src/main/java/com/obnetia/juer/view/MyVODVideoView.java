/*
 * An on-demand video view that adds bitrate switching by casting the inherited player to
 * IMediaDataPlayer.
 */
package com.obnetia.juer.view;

import android.content.Context;

import com.lecloud.sdk.player.IMediaDataPlayer;
import com.lecloud.sdk.videoview.vod.VodVideoView;

public class MyVODVideoView extends VodVideoView {

    public MyVODVideoView(Context context) {
        super(context);
    }

    public void setRateType(String rateType) {
        ((IMediaDataPlayer) player).setDataSourceByRate(rateType);
    }
}
