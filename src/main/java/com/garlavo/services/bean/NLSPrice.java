package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * display is the price as shown (may hold HTML entities); amount and currency are for tracking.
 */
public class NLSPrice implements Serializable {

    private String display;
    private String amount;
    private String currency;

    public String getDisplay() {
        return display;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
