/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics), which no public
 * registry serves. Builds a hit as a map of GA parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Collects the parameters of one hit; build() hands out a copy.
     */
    protected static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder(String category, String action) {
            set("&t", "event");
            set("&ec", category);
            set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
