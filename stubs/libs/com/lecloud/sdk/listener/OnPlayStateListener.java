// Plain stand-in for the LeCloud player SDK: hears a player's events (208 prepared, 6001 live data, 6003 action data).
package com.lecloud.sdk.listener;

import android.os.Bundle;

public interface OnPlayStateListener {
    void videoState(int state, Bundle bundle);
}
