/*
 * Tags requests with this instance's class name and hex hash code, so cancelRequests cancels every
 * request queued under that tag.
 */
package com.garlavo.app.core.loader;

import com.garlavo.common.request.RequestManager;

public class CancelableBase {

    protected final String tag = getClass().getName() + "@" + Integer.toHexString(hashCode());

    public void cancelRequests() {
        RequestManager.getInstance().cancelAll(tag);
    }

}
