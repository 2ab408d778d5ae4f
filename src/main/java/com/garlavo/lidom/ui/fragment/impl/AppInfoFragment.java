/*
 * Screen listing application and device facts, such as version, a serial-like identifier, model,
 * network operator and last known location, with a footer offering a powered-by link and an email
 * button. DeviceInfoCollector gathers the rows once, when its first getInstance call builds the
 * singleton. The InfoAdapter and the email body both read that same list, so the values shown
 * reflect the moment of first collection, not the current device state. Each row is rendered by
 * InfoViewHolder as a name and value pair, and the email is sent only when the localized
 * email.enable parameter is true.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;
import com.garlavo.lidom.ui.widget.HeaderRecyclerView;
import com.garlavo.lidom.ui.widget.adapter.BaseListAdapter;
import com.garlavo.lidom.ui.widget.viewholder.BaseViewHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppInfoFragment extends LidomBaseFragment {

    /**
     * Builds the name and value rows once, with every label taken from the localized message
     * lookup.
     */
    public static class DeviceInfoCollector {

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

        /**
         * Filled only in the constructor, so every later getInfos call sees the same rows.
         */
        private final ArrayList<InfoItem> infos;

        private static DeviceInfoCollector instance;

        /**
         * Lazy singleton: the first Context passed decides all values, and contexts passed later
         * are ignored.
         */
        public static DeviceInfoCollector getInstance(Context context) {
            if (instance == null) {
                instance = new DeviceInfoCollector(context);
            }
            return instance;
        }

        private DeviceInfoCollector(Context context) {
            this.infos = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            // When the package lookup fails, the two version rows are skipped and the list holds
            // ten rows instead of twelve.
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infoversion"), String.valueOf(pi.versionCode));
                addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infobuildnumber"), pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infoplayerversion"), "7.0503(17.09.01)");
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infoserialnumber"), getSerialNumber(context));
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infohardwaremodel"), Build.MODEL);
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infomanufacturer"), Build.MANUFACTURER);
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infosystemver"), "android_" + Build.VERSION.RELEASE);
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infocarrier"), Build.BRAND);
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infonetwork"), getNetworkName(context));
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infolocation"), getLocation(context));
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infodevicetoken"), "Unavailable");
            // Enabled means status 0, that is, at least one enabled provider other than a lone
            // passive one.
            boolean locationServiceEnabled = getLocationServiceStatus(context) == 0;
            addInfo(AppConfig.Localization.MessageLookup.getString("nl.ui.infolocationservice"), String.valueOf(locationServiceEnabled));
        }

        public synchronized ArrayList<InfoItem> getInfos() {
            return infos;
        }

        /**
         * Tries sources in order and returns the first non-empty one: the telephony device ID when
         * it is all digits and not all zeros, then the subscriber ID, then Build.SERIAL, then the
         * Wi-Fi MAC address, then ANDROID_ID. It returns null only when every source fails or is
         * empty, and each exception is swallowed so a failure simply moves on to the next source.
         */
        private String getSerialNumber(Context context) {
            String serNum = null;
            try {
                try {
                    Pattern digitsPattern = Pattern.compile("\\d+");
                    Pattern zerosPattern = Pattern.compile("[0]+");
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        serNum = tm.getDeviceId();
                        // A device ID with letters mixed in fails the digits pattern, and one made
                        // only of zeros matches the zeros pattern; either case falls through to
                        // the subscriber ID.
                        if (!TextUtils.isEmpty(serNum) && digitsPattern.matcher(serNum).matches() && !zerosPattern.matcher(serNum).matches()) return serNum;

                        serNum = tm.getSubscriberId();
                        if (!TextUtils.isEmpty(serNum)) return serNum;
                    }
                } catch (Exception e) {
                }

                // The inner catch keeps a telephony failure from skipping this step; API 9 and
                // above read Build.SERIAL, and older versions read the ro.serialno system property
                // by reflection, defaulting to unknown.
                if (android.os.Build.VERSION.SDK_INT >= 9) serNum = Build.SERIAL;
                else {
                    Class<?> classes = Class.forName("android.os.SystemProperties");
                    Method method = classes.getMethod("get", String.class, String.class);
                    serNum = (String) method.invoke(classes, "ro.serialno", "unknown");
                }
                if (!TextUtils.isEmpty(serNum)) return serNum;
            } catch (Exception e) {
            }
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    // If getConnectionInfo returns null, the resulting exception is caught and the
                    // search moves on to ANDROID_ID.
                    String macAddr = wm.getConnectionInfo().getMacAddress();
                    if (!TextUtils.isEmpty(macAddr)) {
                        serNum = macAddr;
                        return macAddr;
                    }
                }
            } catch (Exception e) {

            }
            try {
                serNum = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(serNum)) return serNum;
            } catch (Exception e) {
            }
            return null;
        }

        private String getNetworkName(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Yields an empty string when no telephony service is available.
            return tm != null ? tm.getNetworkOperatorName() : "";
        }

        private String getLocation(Context context) {
            String location = "";

            // Without any location permission this returns an empty string, but with permission
            // and no last known fix from either provider it returns null.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // GPS is tried first, and the network provider's last fix is used only when GPS
                // has none.
                if (loc == null) {
                    loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (loc != null) {
                    String lat = String.valueOf(loc.getLatitude());
                    String lng = String.valueOf(loc.getLongitude());
                    int latDot = lat.indexOf(".");
                    int lngDot = lng.indexOf(".");
                    // Keeps at most four digits after the decimal point by cutting, not rounding:
                    // 12.345678 has its dot at index 2 and length 9, which exceeds 7, so it
                    // becomes 12.3456, while 12.3 is kept as is.
                    lat = latDot > -1 && lat.length() > (latDot + 5) ? lat.substring(0, latDot + 5) : lat;
                    lng = lngDot > -1 && lng.length() > (lngDot + 5) ? lng.substring(0, lngDot + 5) : lng;
                    // The result is the latitude, then a comma and space, then the longitude.
                    StringBuilder sb = new StringBuilder();
                    sb.append(lat);
                    sb.append(", ");
                    sb.append(lng);
                    return sb.toString();
                }
                return null;
            }

            return location;
        }

        /**
         * 获取位置服务状态
         *
         * @param context The context.
         * @return 0:可用;1:系统可用，但是没有可用的GPS和网络定位;2:定位服务未打开
         */
        private int getLocationServiceStatus(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed, so a null or empty list means no provider is
            // switched on.
            List<String> providers = locationManager.getProviders(true);
            if (providers == null || providers.size() <= 0) {
                return 2;
            } else if (providers.size() == 1
                    && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                // The passive provider only relays fixes that other providers obtain, so a list
                // holding nothing else counts as status 1.
                return 1;
            }
            return 0;
        }

        private void addInfo(String name, String value) {
            this.infos.add(new InfoItem(name, value));
        }
    }

    public static AppInfoFragment newInstance() {
        return new AppInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has set rootView and bound views, which findView in
        // setupAppInfoList relies on.
        setupAppInfoList();
    }

    /**
     * Expects the layout to hold app_info_list and the footer to hold the logo and email button;
     * any of them missing makes the following calls throw a NullPointerException.
     */
    private void setupAppInfoList() {
        HeaderRecyclerView recyclerView = findView(R.id.app_info_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the list for its layout parameters but not attached; addFooterView
        // attaches it later.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.comp_app_info_footer, recyclerView, false);
        ImageView logo = footerView.findViewById(R.id.app_info_garlavo_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link target and title come from the nl.app.info localized parameter and the
                // poweredby message, read at click time.
                openBrowser(AppConfig.Localization.getParam("nl.app.info", "nlurl"),
                        AppConfig.Localization.MessageLookup.getString("nl.ui.poweredby"));
            }
        });

        Button emailButton = footerView.findViewById(R.id.email_us);
        emailButton.setText(AppConfig.Localization.MessageLookup.getString("nl.ui.sentusemail"));
        // Unlike the logo link, these parameters are read once during setup and captured by the
        // click listener.
        final String emailEnabled = AppConfig.Localization.getParam("nl.app.info", "email.enable");
        final String emailTo = AppConfig.Localization.getParam("nl.app.info", "email.to");
        final String emailSubject = AppConfig.Localization.getParam("nl.app.info", "email.subject");
        final String[] emailTos = new String[]{emailTo};
        // The body is built once from the collected rows as name, colon, space, value and CRLF per
        // row; a row named Model with value X gives Model: X followed by a line break.
        final StringBuffer info = new StringBuffer();
        ArrayList<DeviceInfoCollector.InfoItem> infos = DeviceInfoCollector.getInstance(getActivity()).getInfos();
        for (int i = 0; i < infos.size(); i++) {
            DeviceInfoCollector.InfoItem item = infos.get(i);
            info.append(item.getName()).append(": ").append(item.getValue()).append("\r\n");
        }
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text true, in any letter case, enables sending; null or any other value
                // makes the click do nothing.
                if (emailEnabled != null && emailEnabled
                        .equalsIgnoreCase("true")) {
                    // The chooser lets the user pick an app for this ACTION_SEND intent, which
                    // carries the subject, the device report as body and the single recipient from
                    // email.to.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, info.toString());
                    intent.putExtra(Intent.EXTRA_EMAIL, emailTos);
                    startActivity(Intent.createChooser(intent, AppConfig.Localization.MessageLookup
                            .getString("nl.ui.sendtofriend")));
                }
            }
        });

        recyclerView.addFooterView(footerView);
        recyclerView.setAdapter(new InfoAdapter(getActivity()));
    }

    /**
     * Adapter over the collector's shared row list, creating and binding an InfoViewHolder for
     * each row.
     */
    private class InfoAdapter extends BaseListAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindInfoViewHolder((InfoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createInfoViewHolder(parent, viewType);
        }

        public InfoAdapter(Context context) {
            // Uses the same singleton list as the email body, so the screen and the email show the
            // same values.
            super(context, DeviceInfoCollector.getInstance(context).getInfos());
        }

        public InfoViewHolder createInfoViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_app_info, parent, false);
            return new InfoViewHolder(view);
        }

        public void bindInfoViewHolder(InfoViewHolder holder, int position) {
            // The cast relies on every item in the list being an InfoItem, which holds because the
            // collector adds nothing else.
            DeviceInfoCollector.InfoItem infoItem = (DeviceInfoCollector.InfoItem) getItem(position);
            holder.bind(infoItem, position);
        }
    }

    private class InfoViewHolder extends BaseViewHolder<DeviceInfoCollector.InfoItem> {

        private TextView nameView;
        private TextView valueView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
        }

        @Override
        public void bind(DeviceInfoCollector.InfoItem info, int position) {
            // The base bind runs first, then the two text views receive the row's name and value.
            super.bind(info, position);
            nameView.setText(info.getName());
            valueView.setText(info.getValue());
        }
    }
}
