package com.garlavo.android.tracking.qos;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The open pages, oldest first. A page leaves the stack when its STOP finds it.
 */
class PageStack {

    private final List<PageEntry> entries = new ArrayList<>();

    void add(PageEntry entry) {
        entries.add(entry);
    }

    /**
     * Takes the newest entry of that name off the stack.
     *
     * @return the entry, or null when no open page has that name
     */
    PageEntry find(String name) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).pageName.equals(name)) {
                return entries.remove(i);
            }
        }
        return null;
    }

    int size() {
        return entries.size();
    }

    PageEntry get(int index) {
        return entries.get(index);
    }

    static class PageEntry {

        final String pageName;
        final String category;
        private boolean stopped;
        private long viewTime;
        private long resumedAt = SystemClock.uptimeMillis();

        PageEntry(String pageName, String category) {
            this.pageName = pageName;
            this.category = category;
        }

        boolean isStopped() {
            return stopped;
        }

        /**
         * The view time only runs while the page is not stopped.
         */
        void setStopped(boolean stopped) {
            if (stopped && !this.stopped) {
                viewTime += SystemClock.uptimeMillis() - resumedAt;
            } else if (!stopped && this.stopped) {
                resumedAt = SystemClock.uptimeMillis();
            }
            this.stopped = stopped;
        }

        /**
         * @return the time in ms the page has been in view
         */
        long getDuration() {
            return viewTime + (stopped ? 0 : SystemClock.uptimeMillis() - resumedAt);
        }
    }
}
