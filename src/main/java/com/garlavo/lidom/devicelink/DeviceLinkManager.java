/*
 * Links the stored device with the service, then fetches an access token, and reports the outcome
 * to a DeviceLinkListener. start sends the link request. A successful reply triggers
 * requestAccessToken, and retryOrFinish retries failed token requests. Each path ends in
 * onLinkSuccess or onLinkFailure, which clear the linking flag and pass on the last link response.
 * release detaches the listener and cancels outstanding requests.
 */
package com.garlavo.lidom.devicelink;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.RequestManager;
import com.garlavo.services.response.NLSAccessTokenResponse;
import com.garlavo.services.response.NLSDeviceLinkResponse;

public class DeviceLinkManager {
	private Context appContext;
	private DeviceLinkListener listener;
	private LinkProgressCallback progressCallback;
	private TokenCallback tokenCallback;
	/**
	 * Counts the access token requests made since start, which resets it to zero.
	 */
	private int linkAttempts;
	private boolean linking;
	private Request deviceLinkRequest;
	private Request accessTokenRequest;
	/**
	 * Holds the last link reply, set to null after a request error, and handed to the listener on
	 * both success and failure.
	 */
	private NLSDeviceLinkResponse deviceLinkResponse;
	
	private final ServiceCallback<NLSDeviceLinkResponse> deviceLinkCallback = new ServiceCallback<NLSDeviceLinkResponse>() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			deviceLinkResponse = null;
			onLinkFailure();
		}
		
		@Override
		public void onResponse(NLSDeviceLinkResponse response) {
			// Stored even when the reply is unsuccessful, so onLinkFailed receives it.
			deviceLinkResponse = response;
			if (response == null || !response.isSuccess()) {
				onLinkFailure();
				return;
			}
			requestAccessToken();
		}
	};
	
	private final ServiceCallback<NLSAccessTokenResponse> accessTokenCallback = new ServiceCallback<NLSAccessTokenResponse>() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			retryOrFinish();
		}
		
		@Override
		public void onResponse(NLSAccessTokenResponse response) {
			// The token reply content is not checked, so any response counts as success.
			onLinkSuccess();
		}
	};
	
	public DeviceLinkManager(Context context, DeviceLinkListener listener) {
		// Keeps the application context rather than the caller's context.
		appContext = context.getApplicationContext();
		this.listener = listener;
	}
	
	public void release() {
		// With the listener cleared, a callback arriving later only resets the linking flag.
		listener = null;
		progressCallback = null;
		tokenCallback = null;
		if (deviceLinkRequest != null) {
			deviceLinkRequest.cancel();
		}
		if (accessTokenRequest != null) {
			accessTokenRequest.cancel();
		}
		RequestManager.getInstance().cancelAll(this);
	}
	
	public void start() {
		linkAttempts = 0;
		linking = true;
		deviceLinkRequest = ApiManager.getInstance().linkStoredDevice(deviceLinkCallback);
		// Without a stored token no request is sent, so the failure is reported here.
		if (deviceLinkRequest == null) {
			onLinkFailure();
		}
	}
	
	public boolean isLinking() {
		return linking;
	}
	
	private void requestAccessToken() {
		// Incremented before each request. A first failure at 1 retries, a second at 2 retries,
		// and a third at 3 ends in onLinkSuccess.
		++linkAttempts;
		accessTokenRequest = ApiManager.getInstance().requestAccessToken(accessTokenCallback);
	}
	
	// After three failed token requests the link result is reported anyway.
	private void retryOrFinish() {
		if (linkAttempts >= 3) {
			onLinkSuccess();
			return;
		}
		
		requestAccessToken();
	}
	
	private void onLinkSuccess() {
		linking = false;
		if (listener != null) {
			listener.onLinkSucceeded(deviceLinkResponse);
		}
	}
	
	private void onLinkFailure() {
		linking = false;
		if (listener != null) {
			listener.onLinkFailed(deviceLinkResponse);
		}
	}
	
	public interface TokenCallback {
		
	}
	
	public interface LinkProgressCallback {
		
	}
	
	public interface DeviceLinkListener {
		public void onLinkSucceeded(NLSDeviceLinkResponse resp);
		
		public void onLinkFailed(NLSDeviceLinkResponse resp);
	}
}
