/*
 * Turns line-based config text into a ConfigSource in one pass: each trimmed line is skipped,
 * opens a section, or is split at its first '=' into the map currently targeted. The target starts
 * as the top-level values and moves to a section's map at each header, so later lines land there.
 * SectionParser applies the same line rules to a string but rejects headers.
 */
package com.garlavo.engine.application.config.parser;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.ConfigReader;
import com.garlavo.engine.application.source.ConfigSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Map;

/**
 * Reads the line-based config document: "key = value" lines, "[name]" section headers, and
 * blank or "#"/";" comment lines. Lines before the first header are plain values. Any other line
 * fails the whole document.
 */
public class ConfigParser implements ConfigReader {

    private final InputStream in;

    public ConfigParser(InputStream in, AppConfig.Localization localization) {
        this.in = in;
    }

    @Override
    public ConfigSource parse() throws ReadException {
        ConfigSource source = new ConfigSource();
        // Lines go into target. It moves with each header and never returns to the top-level map.
        Map<String, String> target = source.values;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (isSkipped(line)) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    // A repeated header reuses its section, so two "[a]" blocks merge and a later
                    // duplicate key overwrites the earlier one.
                    if (!source.sections.containsKey(name)) source.sections.put(name, new ConfigSource.Section());
                    target = source.sections.get(name).values;
                } else if (line.startsWith("[") || !put(target, line)) {
                    throw new ReadException("Bad config line: " + line);
                }
            }
        } catch (IOException e) {
            throw new ReadException(e.toString());
        }
        return source;
    }

    private static boolean isSkipped(String line) {
        return line.isEmpty() || line.startsWith("#") || line.startsWith(";");
    }

    /**
     * Puts a "key = value" line into the map; false when the line has no key.
     */
    private static boolean put(Map<String, String> map, String line) {
        int equals = line.indexOf('=');
        // An index of 0 means the line starts with '=' and has no key; -1 means there is no '='.
        // Both reject the line. Only the first '=' splits, so "a = b=c" stores a -> "b=c".
        if (equals <= 0) return false;
        map.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
        return true;
    }

    /**
     * Reads the text of one section: "key = value" and comment lines only.
     */
    public static class SectionParser implements SectionReader {

        private final String text;

        public SectionParser(String text, AppConfig.Localization localization) {
            this.text = text;
        }

        @Override
        public ConfigSource.Section parse() throws SectionReadException {
            ConfigSource.Section section = new ConfigSource.Section();
            try {
                // A null text reads as empty and yields an empty section.
                BufferedReader reader = new BufferedReader(new StringReader(text == null ? "" : text));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (!isSkipped(line) && (line.startsWith("[") || !put(section.values, line))) {
                        throw new SectionReadException("Bad section line: " + line);
                    }
                }
            } catch (IOException e) {
                throw new SectionReadException(e.toString());
            }
            return section;
        }
    }
}
