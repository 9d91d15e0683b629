// Plain stand-in for the LeCloud player SDK: a live player that can play back in time.
package com.lecloud.sdk.player;

import com.lecloud.sdk.api.timeshift.ItimeShiftListener;

public interface IMediaDataLivePlayer extends IMediaDataPlayer {
    void seekTimeShift(long millisecond);

    void setTimeShiftListener(ItimeShiftListener timeShiftListener);
}
