/*
 * One team of a game as mapped from JSON; score is kept as a string, so reading it as a number is
 * left to callers.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSTeam implements Serializable {

    private String id;
    private String code;
    private String name;
    private String score;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }
}
