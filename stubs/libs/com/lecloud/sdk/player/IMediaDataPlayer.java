// Plain stand-in for the LeCloud player SDK: a player whose media data offers rates to choose.
package com.lecloud.sdk.player;

public interface IMediaDataPlayer extends IPlayer {
    void setDataSourceByRate(String rate);
}
