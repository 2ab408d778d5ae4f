/*
 * Holds one schedule game as mapped from JSON by field name, with both teams as nested NLSTeam
 * beans; every value is kept as sent, and only getGameState derives anything, turning the raw
 * number into a GameState.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A game of the schedule. date is local time, dateTimeGMT and endDateTimeGMT are GMT, all as
 * "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
public class NLSGame implements Serializable {

    private String id;
    private String name;
    private String seoName;
    private boolean isGame;
    /**
     * -1 unavailable, 0 upcoming, 1 live, 2 live DVR, 3 archive, 4 pending.
     */
    private int gameState = -1;
    private String date;
    private String dateTimeGMT;
    private String endDateTimeGMT;
    private String free;
    private String tbd;
    private String logo;
    private int availablePrograms;
    private boolean noAccess;
    private NLSTeam homeTeam;
    private NLSTeam awayTeam;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeoName() {
        return seoName;
    }

    public boolean isGame() {
        return isGame;
    }

    /**
     * An unknown number counts as UNAVAILABLE.
     */
    public GameState getGameState() {
        // Shifts the numbers -1 to 4 onto enum indexes 0 to 5; for example 2 gives index 3,
        // LIVE_DVR.
        int index = gameState + 1;
        GameState[] states = GameState.values();
        // Numbers outside -1 to 4, such as 7 (index 8) or -3 (index -2), fall back to UNAVAILABLE
        // instead of throwing; a missing key keeps the initial -1, which also reads as
        // UNAVAILABLE.
        return index >= 0 && index < states.length ? states[index] : GameState.UNAVAILABLE;
    }

    public String getDate() {
        return date;
    }

    public String getDateTimeGMT() {
        return dateTimeGMT;
    }

    public String getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public String getFree() {
        return free;
    }

    public String getTbd() {
        return tbd;
    }

    public String getLogo() {
        return logo;
    }

    public int getAvailablePrograms() {
        return availablePrograms;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public NLSTeam getHomeTeam() {
        return homeTeam;
    }

    public NLSTeam getAwayTeam() {
        return awayTeam;
    }

    /**
     * In the order of their numbers, -1 to 4.
     */
    public enum GameState {
        /**
         * getGameState indexes values() by number plus one, so reordering or inserting a constant
         * shifts every mapping.
         */
        UNAVAILABLE, UPCOMING, LIVE, LIVE_DVR, ARCHIVE, PENDING
    }
}
