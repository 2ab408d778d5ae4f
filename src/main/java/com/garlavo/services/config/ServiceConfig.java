package com.garlavo.services.config;

import android.text.TextUtils;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSCheckGamesResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The check-games call: besides the session check, asks whether any of the games the app shows
 * has changed state. ids are live games, pids upcoming ones and dids live games with DVR.
 */
public class ServiceConfig extends NLSRequest<NLSCheckGamesResponse> {

    private List<String> ids;
    private List<String> pids;
    private List<String> dids;

    public ServiceConfig() {
        super("/service/checkgames", NLSCheckGamesResponse.class, false);
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getPids() {
        return pids;
    }

    public void setPids(List<String> pids) {
        this.pids = pids;
    }

    public List<String> getDids() {
        return dids;
    }

    public void setDids(List<String> dids) {
        this.dids = dids;
    }

    /**
     * Comma lists; an empty or null list is left out, so no games give no params.
     */
    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        putIds(params, "eventids", ids);
        putIds(params, "startids", pids);
        putIds(params, "finalids", dids);
        return params;
    }

    private static void putIds(Map<String, String> params, String key, List<String> list) {
        if (list != null && !list.isEmpty()) params.put(key, TextUtils.join(",", list));
    }
}
