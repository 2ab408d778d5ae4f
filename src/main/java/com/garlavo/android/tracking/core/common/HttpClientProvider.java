package com.garlavo.android.tracking.core.common;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that every tracking request goes through.
 */
public class HttpClientProvider {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
