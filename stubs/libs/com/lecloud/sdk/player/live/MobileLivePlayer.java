// Plain stand-in for the LeCloud player SDK's mobile live player: as BasePlayer.
package com.lecloud.sdk.player.live;

import android.content.Context;

import com.lecloud.sdk.player.BasePlayer;

public class MobileLivePlayer extends BasePlayer {
    public MobileLivePlayer(Context context) {
        super(context);
    }
}
