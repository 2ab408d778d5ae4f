package com.garlavo.services;

import android.text.TextUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Process-wide settings of the service client: where result messages come from, and the cookie
 * store that keeps the session the services set at device link.
 */
public class NLSClient {

    private static MsgGenerator msgGenerator;

    public static void setMsgGenerator(MsgGenerator generator) {
        msgGenerator = generator;
    }

    /**
     * The message for key, or null when no generator is set or it knows no such key (it answers
     * null, empty or the key itself).
     */
    public static String getMessage(String key) {
        String msg = msgGenerator != null ? msgGenerator.generate(key) : null;
        return TextUtils.isEmpty(msg) || msg.equals(key) ? null : msg;
    }

    /**
     * The services know the user by a session cookie. HttpURLConnection keeps cookies only when a
     * default CookieHandler is set, so one is installed unless the app has its own.
     */
    static synchronized void keepSession() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    public interface MsgGenerator {
        String generate(String key);
    }
}
