/*
 * Holds one schedule page: its games, a display label for the current date, and the current,
 * previous and next date keys for navigation. The date keys are filled through setters after
 * construction and are null until set.
 */
package com.garlavo.lidom.bean;

import java.util.List;

public class ScheduleWrapper {

    private List<GameWrapper> games;
    private String currentDate;
    private String preDate;
    private String nextDate;
    private String currentDisplayDate;

    /**
     * The games list is kept as the given reference, so later changes by the caller show through
     * getGames.
     */
    public ScheduleWrapper(String currentDisplayDate, List<GameWrapper> games) {
        this.games = games;
        this.currentDisplayDate = currentDisplayDate;
    }

    public void setPreDate(String preDate) {
        this.preDate = preDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getCurrentDisplayDate() {
        return currentDisplayDate;
    }

    public String getPreDate() {
        return preDate;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public List<GameWrapper> getGames() {
        return games;
    }
}
