// Plain stand-in for the LeCloud player SDK: a live stream's data (event 6001, under "data").
package com.lecloud.sdk.api.md.entity.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class LiveInfo implements Parcelable {

    private final int activityState;
    private final LinkedHashMap<String, String> vtypes;
    private final String defaultVtype;

    /** activityState 1: live now; vtypes: rate -> its name. */
    public LiveInfo(int activityState, LinkedHashMap<String, String> vtypes, String defaultVtype) {
        this.activityState = activityState;
        this.vtypes = vtypes;
        this.defaultVtype = defaultVtype;
    }

    public int getActivityState() {
        return activityState;
    }

    public LinkedHashMap<String, String> getVtypes() {
        return vtypes;
    }

    public String getDefaultVtype() {
        return defaultVtype;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityState);
        dest.writeSerializable(vtypes);
        dest.writeString(defaultVtype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        @SuppressWarnings("unchecked")
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in.readInt(), (LinkedHashMap<String, String>) in.readSerializable(), in.readString());
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
