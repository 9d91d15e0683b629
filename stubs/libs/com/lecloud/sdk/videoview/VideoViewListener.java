// Plain stand-in for the LeCloud player SDK: lets a screen hear a video view's player events.
package com.lecloud.sdk.videoview;

import android.os.Bundle;

public interface VideoViewListener {
    void onStateResult(int event, Bundle bundle);
}
