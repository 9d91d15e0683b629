// Plain stand-in for the LeCloud player SDK: hears where a time-shifted live stream is.
package com.lecloud.sdk.api.timeshift;

public interface ItimeShiftListener {
    void onChange(long serverTime, long currentTime, long begin);
}
