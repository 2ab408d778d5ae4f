package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.NLSResponse;

/**
 * Base of the app's package list calls, which are tracked as FEED.
 */
public abstract class PackagesRequest<T extends NLSResponse> extends NLSRequest<T> {
}
