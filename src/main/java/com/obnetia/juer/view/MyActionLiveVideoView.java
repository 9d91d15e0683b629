/*
 * An action live video view that, once activity info arrives, plays the stream whose id was given
 * to setLiveId, not the id found in that info, which is only logged.
 * onInterceptActionMediaDataSuccess reads the ActionInfo from the bundle's "data" key and picks a
 * live entry with getFirstEnableLive. It then starts playback or passes the state on to the
 * inherited processLiveStatus or processActionStatus. setRateType switches the bitrate on the
 * inherited player.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.api.md.entity.action.LiveInfo;
import com.lecloud.sdk.player.IMediaDataPlayer;
import com.lecloud.sdk.videoview.live.ActionLiveVideoView;
import com.obnetia.juer.utils.LogUtils;

import java.util.List;

public class MyActionLiveVideoView extends ActionLiveVideoView {

    private String liveId;

    public MyActionLiveVideoView(Context context) {
        super(context);
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Casts the inherited player field to IMediaDataPlayer, so that player must implement it.
     */
    public void setRateType(String rateType) {
        ((IMediaDataPlayer) player).setDataSourceByRate(rateType);
    }

    @Override
    public void setDataSourceByLiveId(String liveId) {
        super.setDataSourceByLiveId(liveId);
    }

    @Override
    protected void onInterceptActionMediaDataSuccess(int eventType, Bundle bundle) {
        ActionInfo actionInfo = bundle.getParcelable("data");
        // Activity state 1 leads to stream selection; any other state goes unchanged to
        // processActionStatus.
        if (actionInfo.getActivityState() == 1) {
            LiveInfo liveInfo = getFirstEnableLive(actionInfo);
            if (liveInfo != null && liveInfo.getStatus() == 1) {
                LogUtils.d("LiveInfo.liveId----->" + liveId);
                LogUtils.d("LiveInfo.getLiveId----->" + liveInfo.getLiveId());
                setDataSourceByLiveId(liveId);
            } else {
                Log.d("ActionLiveVideoView", "请求活动直播信息，没有可用播放的live直播流 没开始 已结束 已中断");
                // -1 is passed only when the live list had no entries.
                processLiveStatus(liveInfo == null ? -1 : liveInfo.getStatus());
            }
        } else {
            processActionStatus(actionInfo.getActivityState());
        }
    }

    /**
     * Returns the first entry with status 1; if none has it, the loop ends on the last entry, and
     * an empty list gives null. For example, statuses [0, 1, 1] give the second entry, and [0, 2]
     * give the second entry with status 2, which the caller forwards.
     */
    private LiveInfo getFirstEnableLive(ActionInfo actionInfo) {
        List<LiveInfo> liveInfos = actionInfo.getLiveInfos();
        for (LiveInfo info : liveInfos) {
            LogUtils.d("LiveInfo--" + info.getLiveId());
            LogUtils.d("LiveInfo--" + info.getPlayTypes());
        }
        LiveInfo liveInfo = null;
        for (LiveInfo info : liveInfos) {
            liveInfo = info;
            if (liveInfo.getStatus() == 1) {
                break;
            }
        }
        return liveInfo;
    }
}
