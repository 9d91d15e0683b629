// Plain stand-in for the LeCloud player SDK: a live activity's data (event 6003, under "data").
package com.lecloud.sdk.api.md.entity.action;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActionInfo implements Parcelable {

    private final int activityState;
    private final List<LiveInfo> liveInfos;

    /** activityState 1: the activity is on. */
    public ActionInfo(int activityState, List<LiveInfo> liveInfos) {
        this.activityState = activityState;
        this.liveInfos = liveInfos;
    }

    public int getActivityState() {
        return activityState;
    }

    public List<LiveInfo> getLiveInfos() {
        return liveInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityState);
        dest.writeTypedList(liveInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
        @Override
        public ActionInfo createFromParcel(Parcel in) {
            return new ActionInfo(in.readInt(), in.createTypedArrayList(LiveInfo.CREATOR));
        }

        @Override
        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };
}
