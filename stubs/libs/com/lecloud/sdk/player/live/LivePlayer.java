// Plain stand-in for the LeCloud player SDK's live player: a source with "actionId" reports 6003 (the activity is on, one stream live), a live id reports 6001 (live, its rates), a rate 208.
package com.lecloud.sdk.player.live;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.api.timeshift.ItimeShiftListener;
import com.lecloud.sdk.player.BasePlayer;
import com.lecloud.sdk.player.IMediaDataLivePlayer;

import java.util.Collections;
import java.util.LinkedHashMap;

public class LivePlayer extends BasePlayer implements IMediaDataLivePlayer {

    private ItimeShiftListener timeShiftListener;
    private long begin;

    public LivePlayer(Context context) {
        super(context);
    }

    /**
     * This stub asks no server and plays nothing; LeCloud's LivePlayer fetches the activity or
     * stream data and plays it.
     */
    @Override
    public void setDataSource(Bundle bundle) {
        begin = System.currentTimeMillis();
        String actionId = bundle.getString("actionId");
        if (actionId == null) {
            setDataSourceByLiveId(bundle.getString("liveId"));
        } else {
            Bundle data = new Bundle();
            data.putParcelable("data", new ActionInfo(1, Collections.singletonList(
                    new com.lecloud.sdk.api.md.entity.action.LiveInfo(actionId, 1, ""))));
            report(6003, data);
        }
    }

    /**
     * liveId is ignored: every stream is reported live with the same rates.
     */
    public void setDataSourceByLiveId(String liveId) {
        LinkedHashMap<String, String> vtypes = new LinkedHashMap<String, String>();
        vtypes.put("720p", "超清");
        vtypes.put("480p", "高清");
        Bundle data = new Bundle();
        data.putParcelable("data", new LiveInfo(1, vtypes, "480p"));
        report(6001, data);
    }

    @Override
    public void seekTimeShift(long millisecond) {
        if (timeShiftListener != null) {
            timeShiftListener.onChange(System.currentTimeMillis(), millisecond, begin);
        }
    }

    @Override
    public void setTimeShiftListener(ItimeShiftListener timeShiftListener) {
        this.timeShiftListener = timeShiftListener;
    }
}
