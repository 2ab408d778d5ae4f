package com.garlavo.lidom.application;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric (named in robolectric.properties): Fresco, which two of its parts
 * start, needs SoLoader's test mode on the JVM.
 */
public class TestLidomApplication extends LidomApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
