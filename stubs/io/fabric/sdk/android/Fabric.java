/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no public registry serves. with() starts the
 * given kits; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Object kit : kits) {
                if (kit instanceof Crashlytics) {
                    ((Crashlytics) kit).start();
                }
            }
        }
        return singleton;
    }
}
