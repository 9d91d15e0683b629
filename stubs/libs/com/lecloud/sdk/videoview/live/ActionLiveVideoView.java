// Plain stand-in for the LeCloud player SDK's ActionLiveVideoView: a live activity view; action data (6003) goes to onInterceptActionMediaDataSuccess.
package com.lecloud.sdk.videoview.live;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.player.live.LivePlayer;

public class ActionLiveVideoView extends LiveVideoView {

    public ActionLiveVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onInterceptMediaDataSuccess(int what, Bundle bundle) {
        super.onInterceptMediaDataSuccess(what, bundle);
        if (what == 6003) {
            onInterceptActionMediaDataSuccess(what, bundle);
        }
    }

    protected void onInterceptActionMediaDataSuccess(int what, Bundle bundle) {
    }

    /** Hook for a stream that is not live (status 0 not started, 3 ended, -1 none). */
    protected void processLiveStatus(int status) {
    }

    protected void setDataSourceByLiveId(String liveId) {
        ((LivePlayer) player).setDataSourceByLiveId(liveId);
    }
}
