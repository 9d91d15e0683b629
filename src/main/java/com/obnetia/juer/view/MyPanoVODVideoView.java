/*
 * A panoramic on-demand video view that makes the inherited control-mode and display-mode switches
 * public, switches bitrate through the player cast to IMediaDataPlayer, and passes single taps to
 * an optional listener.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.view.MotionEvent;

import com.lecloud.sdk.player.IMediaDataPlayer;
import com.lecloud.skin.videoview.pano.vod.PanoVodVideoView;

public class MyPanoVODVideoView extends PanoVodVideoView {

    onPanoSingleClickedListenner listenner;

    public MyPanoVODVideoView(Context context, onPanoSingleClickedListenner listener) {
        super(context);
        this.listenner = listener;
    }

    public void setRateType(String rateType) {
        ((IMediaDataPlayer) player).setDataSourceByRate(rateType);
    }

    public int switchControllMode(int mode) {
        return super.switchControllMode(mode);
    }

    public int switchDisplayMode(int mode) {
        return super.switchDisplayMode(mode);
    }

    @Override
    public void onSingleTapUp(MotionEvent ev) {
        // The base class handles the tap before it is forwarded; a null listener skips forwarding.
        super.onSingleTapUp(ev);
        if (listenner != null) {
            listenner.onSingleTapUp(ev);
        }
    }

    public interface onPanoSingleClickedListenner {
        void onSingleTapUp(MotionEvent ev);
    }
}
