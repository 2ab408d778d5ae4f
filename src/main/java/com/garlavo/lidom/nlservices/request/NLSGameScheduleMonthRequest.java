/*
 * Describes a call to "/schedule" whose reply maps to NLSGameScheduleMonthResponse. The month
 * string is fixed at construction and has no setter, so each month needs its own request object.
 */
package com.garlavo.lidom.nlservices.request;

import android.text.TextUtils;

import com.garlavo.lidom.nlservices.response.NLSGameScheduleMonthResponse;
import com.garlavo.services.NLSRequest;

import java.util.HashMap;
import java.util.Map;

public class NLSGameScheduleMonthRequest extends NLSRequest<NLSGameScheduleMonthResponse> {

    private String month;

    public NLSGameScheduleMonthRequest(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // A null or empty month leaves the key out. For example, new
        // NLSGameScheduleMonthRequest(null) sends only format=json.
        if (!TextUtils.isEmpty(month)) {
            params.put("month", month);
        }
        // format=json is added whether or not month is present.
        params.put("format", "json");
        return params;
    }

    @Override
    public String getMethodName() {
        return "/schedule";
    }

    @Override
    public Class<NLSGameScheduleMonthResponse> getResponseClass() {
        return NLSGameScheduleMonthResponse.class;
    }
}
