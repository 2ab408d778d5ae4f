package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.device.DeviceInfo;
import com.garlavo.android.tracking.model.TrackingParams;

import java.util.Map;

class GaTrackerRules {

    static class Validator extends DeviceInfo.ParamLogger {

        /**
         * @param ga GA params parsed from the tracker config.
         * @param origin The tracking params they were parsed from.
         * @return true if ga can be sent to the GA server, false otherwise.
         **/
        static boolean isValid(Map<String, String> ga, TrackingParams origin) {
            // The result comes only from logParams with the tracker and media-tracker tags. ga is
            // null when the tracker had no config, and track() drops the hit when this returns
            // false.
            return logParams("GA_Tracker", "GA_MediaTracker", ga, origin);
        }
    }
}
