/*
 * Read-only response for one month of the game schedule: the month, the months before and after
 * it, and that month's game dates. It has no setters, so each getter returns null unless the field
 * was filled from outside this class.
 */
package com.garlavo.lidom.nlservices.response;

import com.garlavo.lidom.nlservices.bean.NLSGameDate;
import com.garlavo.services.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class NLSGameScheduleMonthResponse extends BaseResponse implements Serializable {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable after this class
     * changes.
     */
    private static final long serialVersionUID = 8181233244824063960L;

    private String month;

    private List<NLSGameDate> gamedates;

    /**
     * The month before and the month after are given as strings, in the same form as month.
     */
    private String previousMonth;

    private String nextMonth;

    public String getPreviousMonth() {
        return previousMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public List<NLSGameDate> getGamedates() {
        return gamedates;
    }
}
