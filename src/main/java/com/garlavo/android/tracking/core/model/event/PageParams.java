/*
 * Event params with the track type "PAGE" in place of "EVENT", plus a setter for the page name
 * key.
 */
package com.garlavo.android.tracking.core.model.event;

public class PageParams extends EventParams {

    public PageParams() {
        this(null, null);
    }

    public PageParams(String category, String action) {
        super("PAGE", category, action);
    }

    public PageParams setPageName(String pageName) {
        put("pageName", pageName);
        return this;
    }
}
