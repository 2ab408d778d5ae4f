package com.garlavo.lidom.application;

import com.facebook.soloader.SoLoader;
import com.garlavo.android.tracking.core.TrackingManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app under Robolectric (named in robolectric.properties): Fresco, which two of its parts
 * start, needs SoLoader's test mode on the JVM. Each test's app starts with its own trackers, as
 * a new process does.
 */
public class TestLidomApplication extends LidomApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ReflectionHelpers.setStaticField(TrackingManager.class, "instance", null);
        super.onCreate();
    }
}
