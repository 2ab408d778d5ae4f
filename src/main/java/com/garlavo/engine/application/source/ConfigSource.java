package com.garlavo.engine.application.source;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed config document: plain values by key and sections of values by name.
 */
public class ConfigSource {

    public final Map<String, String> values = new HashMap<>();

    public final Map<String, Section> sections = new HashMap<>();

    public static class Section {

        public final Map<String, String> values = new HashMap<>();
    }
}
