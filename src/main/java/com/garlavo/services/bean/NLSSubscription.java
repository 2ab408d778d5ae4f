/*
 * One subscription as mapped from JSON; name and billedDate stay the raw strings sent.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSSubscription implements Serializable {

    private String name;
    private String billedDate;

    public String getName() {
        return name;
    }

    public String getBilledDate() {
        return billedDate;
    }
}
