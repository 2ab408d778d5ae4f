/*
 * One order as mapped from JSON; the price is a nested NLSPrice bean and purchaseDate stays
 * unparsed text.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A pay-per-view order; purchaseDate is "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
public class NLSOrder implements Serializable {

    private String description;
    private String purchaseDate;
    private NLSPrice price;

    public String getDescription() {
        return description;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public NLSPrice getPrice() {
        return price;
    }
}
