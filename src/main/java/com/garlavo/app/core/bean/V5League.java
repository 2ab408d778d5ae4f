package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of a list bean; it carries no fields of its own.
 */
public class V5League implements Parcelable {

    public static final Creator<V5League> CREATOR = new Creator<V5League>() {
        @Override
        public V5League createFromParcel(Parcel source) {
            return new V5League();
        }

        @Override
        public V5League[] newArray(int size) {
            return new V5League[size];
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
