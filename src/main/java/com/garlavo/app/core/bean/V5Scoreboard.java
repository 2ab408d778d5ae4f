package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of a list bean; it carries no fields of its own.
 */
public class V5Scoreboard implements Parcelable {

    public static final Creator<V5Scoreboard> CREATOR = new Creator<V5Scoreboard>() {
        @Override
        public V5Scoreboard createFromParcel(Parcel source) {
            return new V5Scoreboard();
        }

        @Override
        public V5Scoreboard[] newArray(int size) {
            return new V5Scoreboard[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
