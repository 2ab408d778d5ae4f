package com.garlavo.lidom.nlservices.bean;

import java.io.Serializable;

/**
 * The number of games on one day; date is "yyyy-MM-dd", count a number as text.
 */
public class NLSGameDate implements Serializable {

    private String date;

    private String count;

    public String getDate() {
        return date;
    }

    public String getCount() {
        return count;
    }
}
