package com.garlavo.android.tracking.qos;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StandInBackend;

/**
 * Reads the QoS hits that the stand-in backend's sink received (they arrive from a background pool,
 * in any order).
 */
public class QosHits {

    /**
     * Waits up to 10 s for the sink to hold at least count hits of the type.
     */
    public static List<Map<String, List<String>>> await(StandInBackend backend, String type, int count)
            throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, List<String>>> hits = ofType(backend, type);
            if (hits.size() >= count) {
                return hits;
            }
            Thread.sleep(100);
        }
        fail("fewer than " + count + " " + type + " hits in " + backend.getQosHits());
        return null;
    }

    /**
     * Waits up to 10 s for a hit of the type whose field has the value.
     */
    public static Map<String, List<String>> await(StandInBackend backend, String type, String field, String value)
            throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Map<String, List<String>> hit = find(ofType(backend, type), field, value);
            if (hit != null) {
                return hit;
            }
            Thread.sleep(100);
        }
        fail("no " + type + " hit with " + field + "=" + value + " in " + backend.getQosHits());
        return null;
    }

    private static List<Map<String, List<String>>> ofType(StandInBackend backend, String type) {
        List<Map<String, List<String>>> hits = new ArrayList<>();
        for (Map<String, List<String>> hit : backend.getQosHits()) {
            if (type.equals(get(hit, "type"))) {
                hits.add(hit);
            }
        }
        return hits;
    }

    /**
     * The first hit whose field has the value, or null.
     */
    public static Map<String, List<String>> find(List<Map<String, List<String>>> hits, String field, String value) {
        for (Map<String, List<String>> hit : hits) {
            if (value.equals(get(hit, field))) {
                return hit;
            }
        }
        return null;
    }

    public static String get(Map<String, List<String>> hit, String field) {
        List<String> values = hit != null ? hit.get(field) : null;
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
