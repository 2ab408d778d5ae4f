/*
 * Holds one set of game scoreboards: a current game date string, a list of V5Scoreboard entries
 * and a string t. It is marked CommonParser.Parsable and can be sent between Android components as
 * a Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order (date, list, then t), or the values read back land in the wrong fields.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

public class V5GamesScoreboard implements Parcelable, CommonParser.Parsable {

    public static final Creator<V5GamesScoreboard> CREATOR = new Creator<V5GamesScoreboard>() {
        @Override
        public V5GamesScoreboard createFromParcel(Parcel source) {
            return new V5GamesScoreboard(source);
        }

        @Override
        public V5GamesScoreboard[] newArray(int size) {
            return new V5GamesScoreboard[size];
        }

    };

    private String curGameDate;
    private ArrayList<V5Scoreboard> sb;
    private String t;

    public V5GamesScoreboard() {
    }

    public String getCurGameDate() {
        return curGameDate;
    }

    public ArrayList<V5Scoreboard> getSb() {
        return sb;
    }

    public String getT() {
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.curGameDate);
        // A null list is written as a marker and read back as null by createTypedArrayList, so a
        // missing list stays missing after a parcel round trip.
        dest.writeTypedList(this.sb);
        dest.writeString(this.t);
    }

    private V5GamesScoreboard(Parcel in) {
        this.curGameDate = in.readString();
        this.sb = in.createTypedArrayList(V5Scoreboard.CREATOR);
        this.t = in.readString();
    }

}
