package com.garlavo.engine.application.config;

import android.content.Context;

import com.garlavo.engine.application.source.ConfigSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The loaded remote config. Listeners hear of every load; the look-ups are in
 * {@link Localization}. Values may hold "{name}" placeholders (see formats in the README).
 */
public class AppConfig {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private static AppConfig instance = new AppConfig();

    private static Context context;

    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> params = new HashMap<>();
    private ConfigSource source = new ConfigSource();
    private boolean loaded;

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Starts the config afresh, with no listeners, values or params; the application calls it as
     * it is created. A message that the config lacks falls back to the app's string resource of
     * the same name, dots as underscores (nl.ui.ok is R.string.nl_ui_ok), as before any config loads.
     */
    public static void init(Context appContext) {
        context = appContext;
        instance = new AppConfig();
    }

    public void addConfigListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void addListener(ConfigListener listener) {
        addConfigListener(listener);
    }

    /**
     * Takes a newly loaded config and tells the listeners, with true on the first load only.
     */
    public void update(ConfigSource source) {
        this.source = source;
        boolean first = !loaded;
        loaded = true;
        for (ConfigListener listener : listeners) listener.onConfigLoaded(this, source, first);
    }

    public String getString(String key) {
        return Localization.getValue(key);
    }

    public String getFormattedParam(String section, String key, Localization.Params args) {
        return fill(rawValue(section, key), args.values);
    }

    private static String rawValue(String section, String key) {
        ConfigSource.Section values = instance.source.sections.get(section);
        return values == null ? null : values.values.get(key);
    }

    /**
     * Fills "{name}" from args, then from the params set with setParam; others stay as they are.
     */
    private static String fill(String value, Map<String, String> args) {
        if (value == null || value.indexOf('{') < 0) return value;
        Matcher matcher = PLACEHOLDER.matcher(value);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String arg = args != null && args.containsKey(name) ? args.get(name) : instance.params.get(name);
            matcher.appendReplacement(filled, Matcher.quoteReplacement(arg != null ? arg : matcher.group()));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    public interface ConfigListener {
        /**
         * @param isInitializing true on the first load, false on later ones
         */
        void onConfigLoaded(AppConfig config, ConfigSource source, boolean isInitializing);
    }

    /**
     * A config response as TextRequest delivers it (nothing reads its text).
     */
    public interface ConfigData {

        class StringConfigData implements ConfigData {
            public StringConfigData(String text) {
            }
        }
    }

    /**
     * Look-ups of the loaded config: plain values (which also hold the localized messages),
     * section values, and values with their placeholders filled. A missing value gives null.
     */
    public static class Localization {

        private static final Localization DEFAULT = new Localization();

        public static Localization getDefault() {
            return DEFAULT;
        }

        public static String getValue(String key) {
            return fill(instance.source.values.get(key), null);
        }

        public static String getValue(String section, String key) {
            return fill(rawValue(section, key), null);
        }

        public static String getValue(String key, Params args) {
            return fill(instance.source.values.get(key), args.values);
        }

        public static String getParam(String key) {
            return getValue(key);
        }

        public static String getParam(String section, String key) {
            return getValue(section, key);
        }

        public static String getParameter(String key) {
            return getValue(key);
        }

        public static String getParameter(String section, String key) {
            return getValue(section, key);
        }

        public static String getField(String section, String key) {
            return getValue(section, key);
        }

        public static String getString(String key) {
            return getValue(key);
        }

        public static String getSetting(String key) {
            return getValue(key);
        }

        public static String getUrl(String key) {
            return getValue(key);
        }

        public static String getServiceUrl(String key, Params args) {
            return getValue(key, args);
        }

        public static String getFormattedParam(String key, Params args) {
            return getValue(key, args);
        }

        /**
         * Sets a value that fills "{name}" in every look-up.
         */
        public static void setParam(String name, String value) {
            instance.params.put(name, value);
        }

        /**
         * Named values for placeholders.
         */
        public static class Params {
            private final Map<String, String> values = new HashMap<>();

            public static Params of(String name, String value) {
                return new Params().put(name, value);
            }

            public Params put(String name, String value) {
                values.put(name, value);
                return this;
            }
        }

        /**
         * Localized UI messages; a missing message gives its key, never null.
         */
        public static class MessageLookup {

            public static String getMessage(String key) {
                String message = getValue(key);
                if (message == null && context != null) {
                    int id = context.getResources().getIdentifier(key.replace('.', '_'), "string",
                            context.getPackageName());
                    message = id != 0 ? context.getString(id) : null;
                }
                return message != null ? message : key;
            }

            public static String getString(String key) {
                return getMessage(key);
            }

            public static String getMessage(String key, Map<String, String> params) {
                String message = instance.source.values.get(key);
                return fill(message != null ? message : key, params);
            }
        }
    }
}
