/*
 * Holds one day's game list together with the dates before and after it. All three dates stay
 * plain strings and are not parsed here, so callers must parse them.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSGame;

import java.util.List;

/**
 * The games of one day; day, previousDate and nextDate are "yyyy-MM-dd".
 */
public class NLSGameScheduleResponse extends BaseResponse {

    private String day;
    private String previousDate;
    private String nextDate;
    private List<NLSGame> games;

    public String getDay() {
        return day;
    }

    public String getPreviousDate() {
        return previousDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public List<NLSGame> getGames() {
        return games;
    }
}
