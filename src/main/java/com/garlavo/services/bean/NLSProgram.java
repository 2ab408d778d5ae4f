/*
 * One video as mapped from JSON by field name; every value, dates and runtimes included, is kept
 * as the raw string the services send, and nothing is parsed here.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A video. An empty purchaseTypeId means it is free.
 */
public class NLSProgram implements Serializable {

    private String id;
    private String name;
    private String seoName;
    private String beginDateTime;
    private String image;
    private String runtime;
    private String runtimeHours;
    private String releaseDate;
    /**
     * Gson leaves this null, not empty, when the key is missing, so a check for free should cover
     * both.
     */
    private String purchaseTypeId;
    private boolean noAccess;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getImage() {
        return image;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getRuntimeHours() {
        return runtimeHours;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getPurchaseTypeId() {
        return purchaseTypeId;
    }

    public boolean isNoAccess() {
        return noAccess;
    }
}
