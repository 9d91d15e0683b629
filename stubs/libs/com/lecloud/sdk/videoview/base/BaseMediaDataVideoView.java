// Plain stand-in for the LeCloud player SDK's BaseMediaDataVideoView: media data events (6000s) also go to onInterceptMediaDataSuccess.
package com.lecloud.sdk.videoview.base;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.timeshift.ItimeShiftListener;

import java.util.LinkedHashMap;

public abstract class BaseMediaDataVideoView extends BaseVideoView {

    public BaseMediaDataVideoView(Context context) {
        super(context);
    }

    @Override
    protected void notifyPlayerEvent(int event, Bundle bundle) {
        super.notifyPlayerEvent(event, bundle);
        if (event / 1000 == 6) {
            onInterceptMediaDataSuccess(event, bundle);
        }
    }

    protected void onInterceptMediaDataSuccess(int what, Bundle bundle) {
    }

    /** The default rate when offered, else the first one. */
    protected String onInterceptSelectDefiniton(LinkedHashMap<String, String> vtypes, String defaultVtype) {
        if (vtypes.containsKey(defaultVtype) || vtypes.isEmpty()) {
            return defaultVtype;
        }
        return vtypes.keySet().iterator().next();
    }

    // only live views shift in time
    public void seekTimeShift(long millisecond) {
    }

    public void setTimeShiftListener(ItimeShiftListener timeShiftListener) {
    }
}
