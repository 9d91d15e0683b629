// Plain stand-in for the LeCloud player SDK: one live stream of a live activity.
package com.lecloud.sdk.api.md.entity.action;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveInfo implements Parcelable {

    private final String liveId;
    private final int status;
    private final String playTypes;

    /** status: 0 not started, 1 live, 3 ended. */
    public LiveInfo(String liveId, int status, String playTypes) {
        this.liveId = liveId;
        this.status = status;
        this.playTypes = playTypes;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getStatus() {
        return status;
    }

    public String getPlayTypes() {
        return playTypes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveId);
        dest.writeInt(status);
        dest.writeString(playTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
