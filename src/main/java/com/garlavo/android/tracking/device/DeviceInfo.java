/*
 * Collects device, app, network and carrier facts from Android system services for tracking
 * requests and writes text to app-private files. Its nested ParamLogger logs tracking parameters
 * next to the map a script produced. Every method is static, and the only shared state is two
 * constant key tables. Lookups mostly swallow failures and fall back to a default such as
 * "unknown", null or 0 instead of throwing. getDeviceType and getDeviceId each try several checks
 * in a fixed order and return the first that applies.
 */
package com.garlavo.android.tracking.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.garlavo.android.tracking.model.DefaultParams;
import com.garlavo.android.tracking.model.TrackingParams;

public class DeviceInfo
{
    /**
     * Keys whose values logParams prints on one [MEDIA] line; that line appears only when the
     * first key has a value.
     */
    private static final String[] mediaKeys = {"_mediaStatus", "_mediaType", "_mediaAction"};
    /**
     * Keys whose values logParams prints on one [EVENT] line; that line appears only when the
     * first key has a value.
     */
    private static final String[] trackKeys = {"_trackType", "_trackCategory", "_trackAction"};

    /**
     * Replaces any existing file of that name in the app's private files directory with the UTF-8
     * bytes of content. Only IOException is caught and printed. The stream is closed in every case
     * through closeQuietly, which also accepts the null left behind when opening fails.
     */
    public static void writeFile(Context context, String filename, String content)
    {
        FileOutputStream stream = null;

        try
        {
            // openFileOutput rejects names that contain a path separator, so "logs/today.txt"
            // becomes "logs_today.txt" and lands directly in the files directory.
            filename = sanitizeFileName(filename);

            stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            stream.write(content.getBytes(Charset.forName("UTF-8")));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(stream);
        }
    }

    private static String sanitizeFileName(String filename)
    {
        return filename.replace(File.separator, "_");
    }

    public static String getAppName(Context context)
    {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int nRes = appInfo.labelRes;
        // labelRes is 0 when the label is not a string resource, and then null is returned rather
        // than the literal label.
        return nRes > 0 ? context.getString(nRes) : null;
    }


    public static String getNetworkType(Context context)
    {

        String networkType = "unknown";
        if (context == null)
        {
            networkType = "unknown";
        }
        else
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network the "unknown" default stays. Any active type other than
            // Wi-Fi, including Ethernet or Bluetooth, is reported as "carrier".
            if (networkInfo != null)
            {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    networkType = "wifi";
                }
                else
                {
                    networkType = "carrier";
                }
            }
        }
        return networkType;
    }

    public static String getVersionName(Context context)
    {
        // Reads the installed package's own record; a null context or a failed lookup leaves null.
        String version = null;
        if (context != null)
        {
            try
            {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static int getVersionCode(Context context)
    {
        // Same lookup as getVersionName; a null context or a failed lookup leaves 0.
        int version = 0;
        if (context != null)
        {
            try
            {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionCode;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static String getDeviceType(Context context)
    {
        // The TV check runs first, so a device in television mode with a large screen is reported
        // as GOOGLE_TV and never as a tablet.
        return isGoogleTv(context) ? DefaultParams.DeviceType.GOOGLE_TV.getValue() :
                isTablet(context) ? DefaultParams.DeviceType.ANDROID_TABLET.getValue() :
                        DefaultParams.DeviceType.ANDROID_PHONE.getValue();
    }

    private static boolean isGoogleTv(Context context)
    {
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static boolean isTablet(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the shorter side so rotation doesn't matter, then divides by density to get dp. For
        // example, 1080x1920 px at density 3.0 gives 360 dp (phone), and 1600x2560 px at 2.0 gives
        // 800 dp (tablet). The threshold is strictly greater than 500.
        int minimum = Math.min(metrics.widthPixels, metrics.heightPixels);
        float dpi = minimum / metrics.density;
        return dpi > 500;
    }

    public static String getOsVersion()
    {
        String os = "android " + Build.VERSION.RELEASE;
        // Gives, for example, "android 13"; Locale.US keeps the lowercasing independent of the
        // device language.
        return os.toLowerCase(Locale.US);
    }


    /**
     * Tries the sources in order: the telephony device ID, the subscriber ID, the build serial,
     * then ANDROID_ID. A serial of "unknown" counts as empty. It returns null only when all of them
     * are empty or throw.
     */
    public static String getDeviceId(Context context)
    {
        try
        {
            String deviceId = null;
            try
            {
                // The telephony ID is accepted only if it is all digits and not all zeros. So
                // "12345" passes, while "0000" or a value with letters moves on to the subscriber
                // ID.
                Pattern digits = Pattern.compile("\\d+");
                Pattern zeros = Pattern.compile("[0]+");
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null)
                {
                    deviceId = tm.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId) && digits.matcher(deviceId).matches()
                            && !zeros.matcher(deviceId).matches())
                    {
                        return deviceId;

                    }

                    deviceId = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(deviceId))
                    {
                        return deviceId;
                    }
                }
            }
            catch (Exception ignore)
            {
            }
            // Build.SERIAL exists from GINGERBREAD on. Older releases read the ro.serialno system
            // property through SystemProperties.get by reflection, and any reflection failure
            // jumps to the outer catch and then on to ANDROID_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                deviceId = android.os.Build.SERIAL;
            }
            else
            {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method methodGet = systemProperties.getMethod("get", String.class, String.class);
                // The fallback "unknown" is skipped below, as is a hidden serial.
                deviceId = (String)methodGet.invoke(systemProperties, "ro.serialno", "unknown");
            }
            if (!TextUtils.isEmpty(deviceId) && !Build.UNKNOWN.equals(deviceId))
            {
                return deviceId;
            }
        }
        catch (Exception ignore)
        {
        }

        // Reached when the telephony and serial steps produced nothing or threw. ANDROID_ID is
        // read in its own try, so a failure here only yields null.
        try
        {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(deviceId))
            {
                return deviceId;
            }
        }
        catch (Exception ignore)
        {
        }
        return null;
    }

    public static String getDeviceModel()
    {
        // Joins manufacturer and model with "+", lowercases them and turns spaces into
        // underscores. Maker "Maker X" and model "Tab 10" give "android+maker_x+tab_10".
        String build = "android" + "+" + Build.MANUFACTURER + "+" + Build.MODEL;
        build = build.toLowerCase(Locale.US).replace(" ", "_");
        return build;
    }

    public static String getDeviceKey(Context context)
    {
        // Returns the same value as getDeviceId, including its fallback order and possible null.
        return getDeviceId(context);
    }


    public static String getSimOperatorName(Context context)
    {
        String operator = "unknown";
        try
        {
            // A null TelephonyManager or any error lands in the catch and keeps "unknown"; an
            // empty operator name also becomes "unknown".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperatorName();
            if (TextUtils.isEmpty(operator))
            {
                operator = "unknown";
            }
        }
        catch (Exception ignore)
        {
        }
        return operator;
    }

    /**
     * Null is ignored and any Exception from close is swallowed, so calling it inside a finally
     * block lets no Exception escape.
     */
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (Exception ignore)
        {
        }
    }


    public static class ParamLogger
    {
        public static boolean isZero(String s)
        {
            // TextUtils.equals treats null as unequal to "0", so isZero(null) is false.
            return TextUtils.equals(s, "0");
        }

        /**
         * Passes each character with its index through toHexChar and joins the hex results with
         * "-". Null or empty input returns null.
         */
        public static String encodeHex(String url)
        {
            String str = null;
            if (!TextUtils.isEmpty(url))
            {
                int len = url.length();
                char c;
                str = "" + ParamLogger.toHexChar(url.charAt(0), 0);
                for (int i = 1; i < len; i++)
                {
                    c = url.charAt(i);
                    str += "-" + ParamLogger.toHexChar(c, i);
                }
            }
            return str;
        }

        private static String toHexChar(char ch, int p)
        {
            // Computes ch - 13 + p + p % 3 in hex. 'A' (65) at position 0 gives 52, "34"; 'B' (66)
            // at position 1 gives 66 - 13 + 1 + 1 = 55, "37". A negative result prints as eight
            // hex digits of its two's complement, so a char of 10 at position 0 gives "fffffffd".
            return Integer.toHexString(ch - 13 + p + p % 3);
        }


        /**
         * Returns false after one log line when jsParams is null or empty or params is null, or
         * when the script reported an undefined event. Otherwise it writes a block framed by
         * separator lines, with optional [EVENT] and [MEDIA] lines and both parameter sets, and
         * returns true.
         */
        public static boolean logParams(String tag, String errTag, Map<String, String> jsParams, TrackingParams params)
        {
            // params is only checked for null here; the Map overload below also rejects an empty
            // map.
            boolean logResult = (jsParams != null && jsParams.size() != 0 && params != null);
            if (!logResult)
            {
                TrackingLog.d(tag, "HashMap<?, ?> params is empty!");
            }
            else
            {
                String errCode = jsParams.get("errorCode");
                // The script signals a failed parse with errorCode "EVENTUNDEFINED" and an
                // errorMsg. This logs a warning under errTag and returns false without printing
                // either parameter set.
                if ("EVENTUNDEFINED".equals(errCode))
                {
                    String errMsg = jsParams.get("errorMsg");
                    TrackingLog.w(errTag, "JS engine parse data failed.[" + errCode + "][" + errMsg + "]");
                    logResult = false;
                }
                else
                {
                    TrackingLog.v(tag, "------------------------------------------------------------");
                    // record the [trackType, trackCategory, trackAction] message
                    if (params.get(trackKeys[0]) != null)
                    {
                        String trackMessage = "[EVENT] [" + params.get(trackKeys[0]) + ","
                                + params.get(trackKeys[1]) + "," + params.get(trackKeys[2]) + "]";
                        TrackingLog.i(tag, trackMessage);
                    }
                    // record the [mediaStatus mediaType, mediaAction] message
                    if (params.get(mediaKeys[0]) != null)
                    {
                        String mediaMessage = "[MEDIA] [" + params.get(mediaKeys[0]) + ","
                                + params.get(mediaKeys[1]) + "," + params.get(mediaKeys[2]) + "]";
                        TrackingLog.i(tag, mediaMessage);
                    }
                    // record the post params message
                    TrackingLog.d(tag, "params: " + params.toString());
                    // record the js parsed params message
                    TrackingLog.v(tag, "++'javascript'");
                    TrackingLog.d(tag, "params (JS): [" + jsParams.size() + "] " + jsParams.toString());
                    TrackingLog.v(tag, "------------------------------------------------------------");
                    logResult = true;
                }
            }
            return logResult;
        }

        /**
         * Follows the same flow as the overload above, but params must also be non-empty. The
         * empty-input message and both parameter dumps go to errTag, and the params dump is
         * prefixed with its size, e.g. "params: [3] {...}". A missing second or third key prints
         * as "null", e.g. "[EVENT] [click,null,null]".
         */
        public static boolean logParams(String tag, String errTag, Map<String, String> jsParams, Map<String, Object> params)
        {
            boolean logResult = (jsParams != null && jsParams.size() != 0 && params != null && params.size() != 0);
            if (!logResult)
            {
                TrackingLog.d(errTag, "HashMap<?, ?> params is empty!");
            }
            else
            {
                String errCode = jsParams.get("errorCode");
                if ("EVENTUNDEFINED".equals(errCode))
                {
                    String errMsg = jsParams.get("errorMsg");
                    TrackingLog.w(errTag, "JS engine parse data failed.[" + errCode + "][" + errMsg + "]");
                    logResult = false;
                }
                else
                {
                    TrackingLog.v(tag, "------------------------------------------------------------");
                    // record the [trackType, trackCategory, trackAction] message
                    if (params.get(trackKeys[0]) != null)
                    {
                        String trackMessage = "[EVENT] [" + params.get(trackKeys[0]) + ","
                                + params.get(trackKeys[1]) + "," + params.get(trackKeys[2]) + "]";
                        TrackingLog.i(tag, trackMessage);
                    }
                    // record the [mediaStatus mediaType, mediaAction] message
                    if (params.get(mediaKeys[0]) != null)
                    {
                        String mediaMessage = "[MEDIA] [" + params.get(mediaKeys[0]) + ","
                                + params.get(mediaKeys[1]) + "," + params.get(mediaKeys[2]) + "]";
                        TrackingLog.i(tag, mediaMessage);
                    }
                    // record the post params message
                    TrackingLog.d(errTag, "params: [" + params.size() + "] " + params.toString());
                    // record the js parsed params message
                    TrackingLog.v(errTag, "++'javascript'");
                    TrackingLog.d(errTag, "params (JS): [" + jsParams.size() + "] " + jsParams.toString());
                    TrackingLog.v(tag, "------------------------------------------------------------");
                    logResult = true;
                }
            }
            return logResult;
        }
    }
}
