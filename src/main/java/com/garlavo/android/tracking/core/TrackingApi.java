package com.garlavo.android.tracking.core;

/**
 * The media side of tracking, as handed out by {@link TrackingManager#getTrackerManager()}. The
 * player plugin reaches the events through the implementing class.
 */
public interface TrackingApi {
}
