package com.garlavo.android.tracking.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.android.tracking.device.TrackingLog;

/**
 * Heartbeat on the main looper: counts played time in steps of the interval and, each time it
 * reaches the duration, reports it. A pause keeps the count, a stop clears it.
 */
public class Ticker {

    public interface HeartbeatListener {
        void onHeartbeat(int seconds);
    }

    private final HeartbeatListener listener;
    private final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += interval;
            if (elapsed >= duration) {
                int seconds = elapsed;
                elapsed = 0;
                listener.onHeartbeat(seconds);
            }
            handler.postDelayed(this, interval * 1000L);
        }
    };

    private int duration;
    private int interval;
    private int elapsed;
    private boolean playing;
    private boolean posted;

    public Ticker(HeartbeatListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    /**
     * Takes the settings in seconds; the interval is at most the duration. Without a positive
     * duration no heartbeat runs. Calling it again with the same values changes nothing.
     */
    public void schedule(String durationSetting, String intervalSetting) {
        duration = parse(durationSetting, 0);
        interval = parse(intervalSetting, duration);
        if (interval <= 0 || interval > duration) {
            interval = duration;
        }
        if (duration <= 0) {
            cancel();
        } else if (playing && !posted) {
            post();
        }
    }

    public void start() {
        playing = true;
        if (duration > 0 && !posted) {
            post();
        }
    }

    public void pause() {
        playing = false;
        cancel();
    }

    public void stop() {
        pause();
        elapsed = 0;
    }

    private void post() {
        posted = true;
        handler.postDelayed(tick, interval * 1000L);
        TrackingLog.v(tag, "heartbeat every " + duration + " s");
    }

    private void cancel() {
        posted = false;
        handler.removeCallbacks(tick);
    }

    private static int parse(String value, int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
