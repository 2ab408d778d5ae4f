/*
 * Top-level holder for a list of V5LeagueGroups that is both Parcelable and marked
 * CommonParser.Parsable. Unlike the other beans, it has a setter, so the list can be replaced
 * after construction.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.common.parser.CommonParser;

import java.util.List;

public class V5SportsLeague implements Parcelable, CommonParser.Parsable {

    private List<V5LeagueGroups> leagueGroups;

    public V5SportsLeague() {
    }

    public List<V5LeagueGroups> getLeagueGroups() {
        return leagueGroups;
    }

    public void setLeagueGroups(List<V5LeagueGroups> leagueGroups) {
        this.leagueGroups = leagueGroups;
    }

    public static final Creator<V5SportsLeague> CREATOR = new Creator<V5SportsLeague>() {
        @Override
        public V5SportsLeague createFromParcel(Parcel source) {
            return new V5SportsLeague(source);
        }

        @Override
        public V5SportsLeague[] newArray(int size) {
            return new V5SportsLeague[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any List implementation can be stored here, but createTypedArrayList always reads it
        // back as an ArrayList, so the concrete list type does not survive a parcel.
        dest.writeTypedList(this.leagueGroups);
    }

    protected V5SportsLeague(Parcel in) {
        this.leagueGroups = in.createTypedArrayList(V5LeagueGroups.CREATOR);
    }

}
