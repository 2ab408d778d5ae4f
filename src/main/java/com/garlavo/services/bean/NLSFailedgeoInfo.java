package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Where the services located the user when they blocked the content.
 */
public class NLSFailedgeoInfo implements Serializable {

    private String city;
    private String state;
    private String country;
    private String countryName;

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }
}
