package com.garlavo.android.tracking.core.internal;

import com.garlavo.android.tracking.core.common.HttpClientProvider;

import okhttp3.OkHttpClient;

/**
 * Gives the shared client of {@link HttpClientProvider}.
 */
public class HttpClient {

    public static OkHttpClient getClient() {
        return HttpClientProvider.getClient();
    }
}
