// Plain stand-in for the LeCloud player SDK's players (on demand plays through it): plays nothing, reports 208 prepared, on the main thread, once a source or rate is set.
package com.lecloud.sdk.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lecloud.sdk.listener.OnPlayStateListener;

public class BasePlayer implements IMediaDataPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayStateListener listener;

    public BasePlayer(Context context) {
    }

    @Override
    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataSource(Bundle bundle) {
        report(208, new Bundle());
    }

    @Override
    public void setDataSourceByRate(String rate) {
        report(208, new Bundle());
    }

    protected void report(final int event, final Bundle bundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.videoState(event, bundle);
                }
            }
        });
    }

    // nothing is buffered here
    @Override
    public void setCacheWatermark(int cacheWatermarkHight, int cacheWatermarkLow) {
    }

    @Override
    public void setCachePreSize(int cachePreSize) {
    }

    @Override
    public void setMaxDelayTime(int maxDelayTime) {
    }

    @Override
    public void setCacheMaxSize(int cacheMaxSize) {
    }
}
