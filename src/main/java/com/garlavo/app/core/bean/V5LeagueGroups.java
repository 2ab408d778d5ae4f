/*
 * Describes one group of leagues (id, name, extId and its V5League list) as a
 * CommonParser.Parsable and Parcelable bean. It can sit inside V5SportsLeague and be sent between
 * Android components. CREATOR rebuilds it through the private Parcel constructor.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

public class V5LeagueGroups implements Parcelable, CommonParser.Parsable {

    private String id;
    private String name;
    private String extId;
    private ArrayList<V5League> leagues;

    public V5LeagueGroups() {
    }

    public ArrayList<V5League> getLeagues() {
        return leagues;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtId() {
        return extId;
    }

    public static final Creator<V5LeagueGroups> CREATOR = new Creator<V5LeagueGroups>() {
        @Override
        public V5LeagueGroups createFromParcel(Parcel source) {
            return new V5LeagueGroups(source);
        }

        @Override
        public V5LeagueGroups[] newArray(int size) {
            return new V5LeagueGroups[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.extId);
        dest.writeTypedList(this.leagues);
    }

    private V5LeagueGroups(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.extId = in.readString();
        // Each element is rebuilt through V5League.CREATOR, and a list that was written as null
        // comes back null.
        this.leagues = in.createTypedArrayList(V5League.CREATOR);
    }

}
