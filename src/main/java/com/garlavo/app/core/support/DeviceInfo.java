/*
 * Collects an ordered list of localized label and value pairs describing the app version, device,
 * carrier and, when the "advInfo" setting parses as true, location details, the given location
 * name and the device token. All rows are built once in the constructor through addInfo, and
 * getInfos hands out that same list. The location helpers catch their own exceptions, so a failing
 * system service yields a fallback value instead of aborting construction.
 */
package com.garlavo.app.core.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.toolkit.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    /**
     * Kept for the permission checks in getLocationText.
     */
    private Context context;

    private String locationName = "";
    private String deviceToken = "";

    /**
     * Rows in insertion order, so the constructor's call order is the list order.
     */
    private ArrayList<InfoItem> infos;

    public DeviceInfo(Context context, String locationName, String deviceToken) {
        this.context = context;

        this.locationName = locationName;
        this.deviceToken = deviceToken;

        infos = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails, the version and build rows are both left out and the
            // remaining rows are still added.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infoversion"), pi.versionName);
            addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infobuildnumber"), String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infoplayerversion"), "7.0223  (17.0704-1)");
        addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infodeviceid"), DeviceUtils.getDeviceId(context));
        addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infohardwaremodel"), Build.MODEL);
        addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infomanufacturer"), Build.MANUFACTURER);
        addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infosystemver"), "android_" + Build.VERSION.RELEASE);
        addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infocarrier"), getCarrierName(context));
        // The advanced rows are added only when this setting parses as true.
        if (DateUtils.parseBoolean(AppConfig.Localization.getValue("nl.app.info", "advInfo"))) {
            addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infolocation"), getLocationText(context));
            addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.inforlocation"), this.locationName);
            addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infodevicetoken"), this.deviceToken);
            // Only status 0 counts as enabled, so both a disabled result (1) and an error (2) show
            // the false message.
            boolean locationServiceEnabled = getLocationServiceStatus(context) == 0;
            String locationServiceStatus = locationServiceEnabled ? AppConfig.Localization.MessageLookup.getMessage("nl.ui.true") : AppConfig.Localization.MessageLookup.getMessage("nl.ui.false");
            addInfo(AppConfig.Localization.MessageLookup.getMessage("nl.ui.infolocationservice"), locationServiceStatus);
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller show in later calls.
     */
    public List<InfoItem> getInfos() {
        return infos;
    }

    private String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty name is returned when no telephony service is available.
        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    private String getLocationText(Context context) {
        // Either fine or coarse location permission is enough; with neither, an empty string is
        // returned without touching the location service.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        try {
            // Get LocationManager object
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // Default criteria with enabledOnly false, so a provider can be chosen even if it is
            // turned off; any exception here or below ends in an empty string.
            String provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                String latitudeText = String.valueOf(location.getLatitude());
                String longitudeText = String.valueOf(location.getLongitude());

                // Each coordinate is cut, not rounded, to four digits after the dot: 52.3702157
                // becomes "52.3702" because the dot at index 2 keeps substring(0, 7).
                int latitudeDot = latitudeText.indexOf(".");
                int longitudeDot = longitudeText.indexOf(".");
                if (latitudeDot > -1 && latitudeText.length() > latitudeDot + 5) {
                    latitudeText = latitudeText.substring(0, latitudeDot + 5);
                }
                if (latitudeDot > -1 && longitudeText.length() > longitudeDot + 5) {
                    longitudeText = longitudeText.substring(0, longitudeDot + 5);
                }
                return latitudeText + ", " + longitudeText;
            }
            // No last known fix gives null, unlike the empty string for a missing permission or an
            // exception.
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Get location service is enabled or disabled.
     * @param context Context
     * @return int
     * <p><strong>0, </strong>enabled<br>
     * <strong>1, </strong>disabled<br>
     * <strong>2, </strong>error<br></p>
     */
    private int getLocationServiceStatus(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers.
            List<String> providers = locationManager.getProviders(true);
            if (providers != null) {
                int size = providers.size();
                if (size > 0) {
                    // If the passive provider is the only enabled one, location counts as
                    // disabled; any other non-empty list counts as enabled.
                    if (size == 1 && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                        return 1; // Disabled
                    }
                    return 0; // Enabled
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty provider list also ends here, as does any exception.
        return 2; //Error
    }

    private void addInfo(String name, String value) {
        infos.add(new InfoItem(name, value));
    }


    /**
     * Name and value pair, set once in the constructor.
     */
    public static class InfoItem {

        private String name;
        private String value;

        public InfoItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
