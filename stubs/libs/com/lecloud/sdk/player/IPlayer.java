// Plain stand-in for the LeCloud player SDK: a player taking a data source and reporting its events.
package com.lecloud.sdk.player;

import android.os.Bundle;

import com.lecloud.sdk.listener.OnPlayStateListener;

public interface IPlayer {
    void setDataSource(Bundle bundle);

    void setOnPlayStateListener(OnPlayStateListener listener);

    void setCacheWatermark(int cacheWatermarkHight, int cacheWatermarkLow);

    void setCachePreSize(int cachePreSize);

    void setMaxDelayTime(int maxDelayTime);

    void setCacheMaxSize(int cacheMaxSize);
}
