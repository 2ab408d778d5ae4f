package com.garlavo.android.tracking.core.internal;

import java.util.Arrays;

/**
 * VOD percent milestones, each reported once per media. Without over-seek, milestones that a seek
 * jumps over are passed without a report; with it they are reported by the checks that follow.
 */
public class Milestones {

    private final int[] points;
    private final boolean[] reached;
    private final boolean overSeek;
    private long duration;

    /**
     * @param setting comma-separated percents, e.g. "25,50,75,95"; entries that are not numbers
     *                are skipped
     */
    public Milestones(String setting, boolean overSeek) {
        this.overSeek = overSeek;
        String[] parts = setting != null ? setting.split(",") : new String[0];
        int[] values = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                values[count] = Integer.parseInt(part.trim());
                count++;
            } catch (NumberFormatException ignore) {
            }
        }
        points = Arrays.copyOf(values, count);
        Arrays.sort(points);
        reached = new boolean[count];
    }

    public void reset() {
        Arrays.fill(reached, false);
        duration = 0;
    }

    /**
     * @param position the seek target in ms
     */
    public void onSeek(long position) {
        if (!overSeek && duration > 0) {
            for (int i = 0; i < points.length; i++) {
                if (points[i] <= position * 100 / duration) {
                    reached[i] = true;
                }
            }
        }
    }

    /**
     * @param duration the media duration in ms
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return the lowest milestone reached and not yet reported, or -1
     */
    public int check(long position, long duration) {
        if (duration <= 0) {
            return -1;
        }
        this.duration = duration;
        for (int i = 0; i < points.length; i++) {
            if (!reached[i] && points[i] <= position * 100 / duration) {
                reached[i] = true;
                return points[i];
            }
        }
        return -1;
    }
}
