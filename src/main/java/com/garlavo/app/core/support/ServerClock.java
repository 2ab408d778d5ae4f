/*
 * Estimates the current server time by adding the realtime elapsed since the last sync to the
 * synced server date. Synced at 10:00:00, read 90 s later, it gives 10:01:30.
 */
package com.garlavo.app.core.support;

import android.os.SystemClock;

import java.util.Date;

public class ServerClock {

    private Date serverDate;
    private long elapsedAtSync;

    public void setServerDate(Date date) {
        if (date != null) {
            serverDate = date;
            elapsedAtSync = SystemClock.elapsedRealtime();
        }
    }

    public Date getDate() {
        return getDate(false);
    }

    public Date getDate(boolean strict) {
        // Before any sync, strict mode gives null and non-strict mode gives device time.
        return serverDate != null ?
                new Date(serverDate.getTime() + (SystemClock.elapsedRealtime() - elapsedAtSync)) : (strict ? null : new Date());
    }
}
