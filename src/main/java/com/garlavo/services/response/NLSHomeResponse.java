/*
 * Carries the catalogue's teams, sports and category filters in one answer. Each getter hands back
 * its stored list as is, so callers that want the video categories read element zero of
 * getCategoryFilters.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSSport;
import com.garlavo.services.bean.NLSTeam;

import java.util.List;

/**
 * The catalogue's fixed lists; the first category filter holds the video categories.
 */
public class NLSHomeResponse extends BaseResponse {

    private List<NLSTeam> teams;
    private List<NLSSport> sports;
    private List<NLSCategory> categoryFilters;

    public List<NLSTeam> getTeams() {
        return teams;
    }

    public List<NLSSport> getSports() {
        return sports;
    }

    public List<NLSCategory> getCategoryFilters() {
        return categoryFilters;
    }
}
