/*
 * Keeps QoS session state in the app's private SharedPreferences file named after the package: the
 * session id, the last seen version code and the time of the last stop. A session id is the Unix
 * time in seconds when it was made. Stop writes a mark and a start within 30 minutes clears it. If
 * getSessionId finds a mark at least 30 minutes old, it makes a new id. ResultLogger logs each
 * script result and decides whether it is sent.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.device.DeviceInfo;
import com.garlavo.android.tracking.device.TrackingLog;
import com.garlavo.android.tracking.model.TrackingParams;

import java.util.Locale;
import java.util.Map;

class SessionUtils {

  private static final String PK_SESSION_ID = "com.garlavo.android.tracking.qos.key.session_id";
  private static final String PK_APP_VERSION_CODE = "com.garlavo.android.tracking.qos.key.app_version_code";
  private static final String PK_SESSION_RESET = "com.garlavo.android.tracking.qos.key.session_reset";

  public static void addCommonFields(Context context, TrackingParams params) {
    if (params != null) {
      params.put("_networkType", DeviceInfo.getNetworkType(context));
      // Reading the id here is where a pending 30-minute rotation takes effect for app events.
      params.put("_sessionID", getSessionId(context, false));
      Object uid = params.get("userId");
      if (uid != null && uid instanceof String) {
        // A String userId is replaced by its hex form, or removed if that is empty; a non-String
        // userId is left as it is.
        String hexUid = DeviceInfo.ParamLogger.encodeHex((String) uid);
        if (!TextUtils.isEmpty(hexUid)) {
          params.put("userId", hexUid);
        } else {
          params.remove("userId");
        }
      }
    }
  }

  public static void clearSession(Context context) {
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      // Storing null removes the key, so the next getSessionId makes a fresh id.
      sp.edit().putString(PK_SESSION_ID, null).apply();
    }
  }

  public static void updateSessionReset(Context context, boolean stop) {
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      if (stop) {
        // Time since boot in ms, deep sleep included, the same clock getSessionId compares against.
        editor.putLong(PK_SESSION_RESET, SystemClock.elapsedRealtime());
      } else {
        long start = sp.getLong(PK_SESSION_RESET, -1);
        long now = SystemClock.elapsedRealtime();
        // Example: a stop at 1,000,000 ms and a start at 2,000,000 ms are 1,000,000 ms apart,
        // under 1,800,000, so the mark is cleared and the session goes on. A missing mark reads as
        // -1 and stays -1.
        if (now - start < 30 * 60 * 1000) {
          editor.putLong(PK_SESSION_RESET, -1);
        }
      }
      editor.apply();
    }
  }

  public static String getSessionId(Context context, boolean firstLaunch) {
    String sid = null;
    if (context != null) {
      if (firstLaunch) {
        clearSession(context);
      }

      SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      sid = sp.getString(PK_SESSION_ID, null);
      if (TextUtils.isEmpty(sid)) {
        // Example: a clock of 12,345,678 ms gives the id "12345".
        sid = String.valueOf(System.currentTimeMillis() / 1000);
        sp.edit().putString(PK_SESSION_ID, sid).apply();
      } else {
        long time = sp.getLong(PK_SESSION_RESET, -1);
        // The id rotates only when a stop mark exists and at least 30 minutes have passed since
        // it. The mark is then cleared, so this happens once.
        if (time > 0) {
          long now = SystemClock.elapsedRealtime();
          if (now - time >= (30 * 60 * 1000)) {
            sid = String.valueOf(System.currentTimeMillis() / 1000);
            sp.edit().putString(PK_SESSION_ID, sid).putLong(PK_SESSION_RESET, -1).apply();
          }
        }
      }
    }
    return sid;
  }

  public static String getVersionStatus(Context context) {
    String status = null;
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      int oldCode = sp.getInt(PK_APP_VERSION_CODE, -1);
      int currCode = DeviceInfo.getVersionCode(context);
      // Only a higher version code reports anything. With no stored code, -1 is read and
      // FIRSTLAUNCH is returned; a stored 5 with a current 6 gives UPGRADE; an equal or lower code
      // returns null.
      if (currCode > oldCode) {
        sp.edit().putInt(PK_APP_VERSION_CODE, currCode).apply();
        status = oldCode > 0 ? "UPGRADE"
            : "FIRSTLAUNCH";
      }
    }
    return status;
  }

  static class ResultLogger {

    private final static String[] mediaKeys =
        new String[] { "_mediaStatus", "_mediaType", "_mediaAction" };

    private final static String[] trackKeys =
        new String[] { "_trackType", "_trackCategory", "_trackAction" };

    /**
     * Always logs with the tracker keys. Returns false for a missing or empty result or params, or
     * for an errorCode of EVENTUNDEFINED in any letter case; callers send only when this returns
     * true.
     */
    static boolean logResult(Map<String, String> data, Map<String, Object> params) {
      String line = "===================================================================";
      TrackingLog.d("QoS_Tracker", line);
      boolean success = logTrackerResult(true, data, params);
      TrackingLog.d("QoS_Tracker", line);

      return success;
    }

    private static boolean logTrackerResult(boolean isTracker, Map<String, String> data,
        Map<String, Object> params) {
      String tag = isTracker ? "QoS_Tracker" : "QoS_MediaTracker";
      String[] keys = isTracker ? trackKeys : mediaKeys;

      boolean success;
      if (data == null || data.size() == 0 || params == null || params.size() == 0) {
        TrackingLog.e(tag, "HashMap<?, ?> result or params is NULL!");
        success = false;
      } else if ("EVENTUNDEFINED"
          .equalsIgnoreCase(data.get("errorCode"))) {
        String msg = "[%1s, %2s, %3s]";
        // Example: _trackType PAGE, _trackCategory home and _trackAction START log as "[page,
        // home, start]"; an absent key prints as null.
        String track = String.format(msg, params.get(keys[0]), params.get(keys[1]), params.get(keys[2]));
        TrackingLog.w(tag, track.toLowerCase(Locale.US) + " [FAILED]");
        success = false;
      } else {
        String msg = "[%1s, %2s, %3s]";
        String track = String.format(msg, params.get(keys[0]), params.get(keys[1]), params.get(keys[2]));
        TrackingLog.i(tag, track.toLowerCase(Locale.US));
        TrackingLog.i(tag, params.toString());
        success = true;
      }

      return success;
    }
  }
}
