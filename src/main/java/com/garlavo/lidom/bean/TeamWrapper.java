/*
 * Wraps an NLSTeam and resolves its logo path once at construction. A null team is replaced by an
 * empty NLSTeam, so the id, name and score getters do not fail on it.
 */
package com.garlavo.lidom.bean;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.services.bean.NLSTeam;

import java.io.Serializable;

public class TeamWrapper implements Serializable {

    private NLSTeam mNLSTeam;
    private String teamLogo;

    public TeamWrapper(NLSTeam team) {
        mNLSTeam = team;
        if (mNLSTeam != null && team.getCode() != null) {
            // The logo path is built from the team-image template in localization, with the team
            // code as the teamCode parameter. It stays null when the code is missing.
            teamLogo = AppConfig.Localization.getValue("nl.image.path.team",
                    AppConfig.Localization.Params.of("teamCode",team.getCode()));
        }
        if (mNLSTeam == null) {
            mNLSTeam = new NLSTeam();
        }
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public String getId(){
        return mNLSTeam.getId();
    }

    public String getName(){
        return mNLSTeam.getName();
    }

    public String getScore(){
        return mNLSTeam.getScore();
    }
}
