package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSGameScheduleResponse;

/**
 * The games of one day.
 */
public class NLSGameScheduleRequest extends NLSRequest<NLSGameScheduleResponse> {

    /**
     * @param date "yyyy-MM-dd" or "today"
     * @param type not sent (callers pass 0)
     */
    public NLSGameScheduleRequest(String date, int type) {
        super("/schedule", NLSGameScheduleResponse.class, false);
        setParam("date", date);
    }
}
