/*
 * Talks to the authentication service and keeps the resulting session state. Each call wraps a
 * service request in a ServiceRequest and queues it on RequestManager, passing one callback object
 * as both success and error listener. Link and access-token replies go through inner callbacks
 * that update the shared state first: the link response (non-null means linked), the access token
 * and the device token saved in SharedPreferences. After that the caller's callback runs. A
 * successful link starts one of two pollers, chosen by the "useCheckGames" setting, and each poll
 * reply updates the server date and can report a lost session. endSession unlinks first, then ends
 * the session and tells ApiListeners the user is logged out. The listener lists are guarded by
 * synchronized(this) and copied to arrays before callbacks run.
 */
package com.garlavo.app.core.application.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.model.DefaultParams;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ListCallback;
import com.garlavo.app.core.support.ServerClock;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.app.core.tracking.ServiceTracker;
import com.garlavo.common.request.RequestManager;
import com.garlavo.common.request.task.RequestTask;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.AppHolder;
import com.garlavo.services.config.ServiceConfig;
import com.garlavo.services.request.AccessTokenRequest;
import com.garlavo.services.request.CheckUsernameRequest;
import com.garlavo.services.request.DeviceLinkRequest;
import com.garlavo.services.request.DeviceUnlinkRequest;
import com.garlavo.services.request.EndSessionRequest;
import com.garlavo.services.request.RegisterRequest;
import com.garlavo.services.request.ResetPasswordRequest;
import com.garlavo.services.request.SessionCheckRequest;
import com.garlavo.services.response.NLSAccessTokenResponse;
import com.garlavo.services.response.NLSCheckGamesResponse;
import com.garlavo.services.response.NLSCheckUsernameResponse;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.response.NLSRegistrationResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;
import com.garlavo.services.response.NLSSessionCheckResponse;
import com.garlavo.toolkit.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Responsible for interacting with the authentication service.
 *
 */
public class ApiManager extends EngineModule {
    /**
     * Guarded by this; notify methods work on a copied array, so a listener may add or remove
     * listeners during its callback.
     */
    private List<ApiListener> listeners = new ArrayList<ApiListener>();
    /**
     * Set from each access-token reply and cleared after a successful device unlink.
     */
    private String accessToken;
    /**
     * Non-null exactly while the device counts as linked; set by a successful link reply and
     * cleared by clearDeviceLink.
     */
    private NLSDeviceLinkResponse deviceLinkResponse;
    /**
     * Both pollers are created lazily on first start and reused afterwards.
     */
    private SessionPoller sessionPoller;
    private CheckGamesPoller checkGamesPoller;
    /**
     * Doubles as the request sent by CheckGamesPoller, and its id lists are what game listeners
     * receive on a refresh.
     */
    private ServiceConfig checkGamesParams;
    /**
     * Created lazily by the first addGameListener and stays null until then.
     */
    private List<ListCallback> gameListeners;

    private Handler handler = new Handler();
    private ServerClock serverClock = new ServerClock();

    public static ApiManager getInstance() {
        return (ApiManager) EngineModule.ModuleRegistry.getModule("lib.manager.api");
    }

    public void setServerDate(String date) {
        // The string must match the pattern exactly, with millisecond precision and no zone; it is
        // read as US Eastern wall-clock time.
        serverClock.setServerDate(AppHolder.DateHelper.parse(date, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("US/Eastern")));
    }

    public Date getServerDate() {
        return serverClock.getDate();
    }

    /**
     * Validates user name
     */
    public Request<NLSCheckUsernameResponse> checkUsername(String user, ServiceCallback<NLSCheckUsernameResponse> callback) {
        CheckUsernameRequest request = new CheckUsernameRequest(user);
        return RequestManager.getInstance().addRequest(new ServiceRequest<NLSCheckUsernameResponse>(request, callback, callback));
    }

    /**
     * Link using credentials.
     */
    public Request<NLSDeviceLinkResponse> linkDevice(String user, String password, ServiceCallback callback) {
        DeviceLinkRequest request = new DeviceLinkRequest(getApplication(), user, password);
        // The wrapper stores the link state, token and polling before the caller's callback is
        // called.
        return sendDeviceLinkRequest(request, new DeviceLinkCallback(callback));
    }

    /**
     * Link using a stored token.
     */
    public Request<NLSDeviceLinkResponse> linkStoredDevice(ServiceCallback callback) {
        // check if there is a stored token. If there is, attempt to
        // link using it. If not, return null
        String token = getDeviceToken();
        // Returns null when no token is stored, so callers must handle a null request.
        if (!TextUtils.isEmpty(token)) {
            DeviceLinkRequest request = new DeviceLinkRequest(token);
            return sendDeviceLinkRequest(request, new DeviceLinkCallback(callback));
        }

        return null;
    }

    /*
      * Get a fresh access token.
     */
    public Request requestAccessToken(ServiceCallback<NLSAccessTokenResponse> serviceCallback) {
        // The wrapper caches the returned token in accessToken before passing the reply on.
        AccessTokenCallback callback = new AccessTokenCallback(serviceCallback);
        AccessTokenRequest request = new AccessTokenRequest();
        return RequestManager.getInstance().addRequest(new ServiceRequest<NLSAccessTokenResponse>(request, callback, callback));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isDeviceLinked() {
        return this.deviceLinkResponse != null;
    }

    public NLSDeviceLinkResponse getDeviceLinkResponse() {
        return deviceLinkResponse;
    }

    /**
     * Unlink a device, destroy the session, and clean local resources.
     */
    public void endSession(final ServiceCallback<NLSEndSessionResponse> callback) {
        // Unlinking comes first. If the unlink fails, the session is still ended but the stored
        // device token and access token are kept; if it succeeds, both are cleared first.
        unlinkDevice(new ServiceCallback<NLSDeviceUnlinkResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendEndSessionRequest(new EndSessionCallback(callback));
            }

            @Override
            public void onResponse(NLSDeviceUnlinkResponse response) {
                saveDeviceToken(null);
                ApiManager.this.accessToken = null;
                sendEndSessionRequest(new EndSessionCallback(callback));
            }
        });
    }


    public Request resetPassword(String user, ServiceCallback<NLSResetPasswordResponse> callback) {
        ResetPasswordRequest request = new ResetPasswordRequest(user);
        return RequestManager.getInstance().addRequest(new ServiceRequest<NLSResetPasswordResponse>(request, callback, callback));
    }

    public Request registerAccount(RegisterRequest request, ServiceCallback<NLSRegistrationResponse> callback) {
        return RequestManager.getInstance().addRequest(new ServiceRequest<NLSRegistrationResponse>(request, callback, callback));
    }

    /**
     * Adds an API listener
     */
    public void addListener(ApiListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null) {
            synchronized (this) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Removes an API listener
     */
    public void removeListener(ApiListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Starts the check-games poller even when "useCheckGames" is off.
     */
    public void setSessionParams(ServiceConfig params) {
        this.checkGamesParams = params;
        startCheckGamesPoll();
    }

    public void clearSessionParams() {
        this.checkGamesParams = null;
        // While linked, the check-games poller keeps running, because it also carries the session
        // check.
        if (!isDeviceLinked() && checkGamesPoller != null) {
            checkGamesPoller.stop();
            checkGamesPoller = null;
        }
    }

    public void addGameListener(ListCallback listener) {
        if (listener != null) {
            synchronized (this) {
                if (gameListeners == null) gameListeners = new ArrayList<ListCallback>();
                if (!gameListeners.contains(listener)) {
                    gameListeners.add(listener);
                }
            }
        }
    }

    public void removeGameListener(ListCallback listener) {
        if (listener != null) {
            synchronized (this) {
                if (gameListeners != null) gameListeners.remove(listener);
            }
        }
    }

    private Request<NLSDeviceLinkResponse> sendDeviceLinkRequest(DeviceLinkRequest request, ServiceCallback callback) {
        return RequestManager.getInstance().addRequest(new ServiceRequest<NLSDeviceLinkResponse>(request, callback, callback));
    }

    private void saveDeviceToken(String token) {
        // Writing null removes the stored entry, so getDeviceToken then returns null; commit
        // writes synchronously.
        getApplication().getSharedPreferences("lib.manager.api", Context.MODE_PRIVATE).edit().putString("key.devicelinking.token", token).commit();
    }

    public String getDeviceToken() {
        return getApplication().getSharedPreferences("lib.manager.api", Context.MODE_PRIVATE).getString("key.devicelinking.token", null);
    }


    private void unlinkDevice(ServiceCallback<NLSDeviceUnlinkResponse> callback) {
        String token = getDeviceToken();
        // An empty token is treated the same as a missing one.
        if (!TextUtils.isEmpty(token)) {
            DeviceUnlinkRequest request = new DeviceUnlinkRequest(token);
            RequestManager.getInstance().addRequest(new ServiceRequest<NLSDeviceUnlinkResponse>(request, callback, callback));
        } else {
            // No token is stored, so there is nothing to unlink and the session is ended at once.
            callback.onResponse(null);
        }
    }

    private Request sendEndSessionRequest(ServiceCallback<NLSEndSessionResponse> callback) {
        EndSessionRequest request = new EndSessionRequest();
        return RequestManager.getInstance().addRequest(new ServiceRequest<NLSEndSessionResponse>(request, callback, callback));
    }

    private void clearDeviceLink() {
        // The link response must be cleared before stopping the pollers, so that
        // clearSessionParams sees the device as unlinked and actually stops the check-games
        // poller.
        this.deviceLinkResponse = null;
        stopSessionPolling();
    }

    private void restartPolling() {
        // Only one poller mode is used, chosen by the "useCheckGames" setting.
        if (isCheckGamesEnabled()) startCheckGamesPoll();
        else startSessionPoll();
    }

    private void stopSessionPolling() {
        // In check-games mode, the poller is stopped only when there are no params or their
        // default params are empty. Non-empty params keep it polling for game updates.
        if (isCheckGamesEnabled()) {
            if (checkGamesParams == null) clearSessionParams();
            else if (checkGamesParams.getDefaultParams().isEmpty()) clearSessionParams();
        } else {
            if (sessionPoller != null) {
                sessionPoller.stop();
            }
            // Dropping the reference makes the next startSessionPoll build a fresh poller.
            sessionPoller = null;
        }
    }

    private void startSessionPoll() {
        if (sessionPoller == null) {
            sessionPoller = new SessionPoller();
        }
        // The configured value is in seconds, with 300 as the fallback; for example 300 * 1000
        // gives a 300000 ms interval.
        sessionPoller.start(DateUtils.parseInt(AppConfig.Localization.getParam("nl.service.interval", "sessionPoll"), 300) * 1000);
    }

    private void startCheckGamesPoll() {
        if (checkGamesPoller == null) {
            checkGamesPoller = new CheckGamesPoller();
        }
        // Uses the same "sessionPoll" interval parameter as the session poller.
        checkGamesPoller.start(DateUtils.parseInt(AppConfig.Localization.getParam("nl.service.interval", "sessionPoll"), 300) * 1000);
    }

    private boolean isCheckGamesEnabled() {
        // Defaults to true, so check-games mode is used unless the config says otherwise.
        return DateUtils.parseBoolean(AppConfig.Localization.getValue("useCheckGames"), true);
    }

    protected void notifyLoginState(boolean linked) {
        // Tracking params are updated before listeners run, so listeners already see the new user
        // fields.
        updateTracking(linked);

        ApiListener[] listeners = copyListeners();
        if (listeners != null) {
            for (ApiListener listener : listeners) {
                listener.onLoginStateChanged(linked);
            }
        }
    }

    private void updateTracking(boolean linked) {
        DefaultParams params = TrackingManager.getInstance().getDefaultParams();
        if (linked) {
            // The linked branch reads deviceLinkResponse, so it must be set before
            // notifyLoginState(true) is called.
            params.setUserId(deviceLinkResponse.getUsername());
            params.setTrackUsername(deviceLinkResponse.getTrackUsername());
            params.setHasSubscription(deviceLinkResponse.isHasSubscription());
            params.setVip(deviceLinkResponse.isVIP());
        } else {
            // The same four fields set above are removed on logout.
            params.remove("userId");
            params.remove("trackUsername");
            params.remove("hasSubscription");
            params.remove("isVip");
        }
    }

    protected void notifySessionCheck(NLSSessionCheckResponse response) {
        // notify subscription status
        ApiListener[] listeners = copyListeners();
        if (listeners != null) {
            for (ApiListener listener : listeners) {
                // The status is 1 when the subscription has expired, otherwise 0.
                listener.onSubscriptionStatus(response.isSubExpired() ? 1 : 0);
            }
        }

        // The session loss is tracked even when no listeners are registered.
        ServiceTracker.trackSessionLost();
    }

    private void notifyGameListeners(List<String> events, List<String> starts, List<String> finals) {
        // Ids are joined in the order events, starts, finals, and duplicates are kept. For
        // example, events [a], starts null and finals [b] give [a, b].
        List<String> gameIds = new ArrayList<String>();
        if (events != null) gameIds.addAll(events);
        if (starts != null) gameIds.addAll(starts);
        if (finals != null) gameIds.addAll(finals);

        ListCallback[] listeners = null;
        // The copy is made under the lock, but the callbacks run outside it.
        synchronized (this) {
            if (gameListeners != null) {
                listeners = new ListCallback[gameListeners.size()];
                gameListeners.toArray(listeners);
            }
        }

        if (listeners != null) {
            for (ListCallback listener : listeners) {
                listener.onItems(gameIds);
            }
        }
    }

    private ApiListener[] copyListeners() {
        ApiListener[] returnArray = null;
        synchronized (this) {
            // listeners is never reassigned, so this copy can never be null.
            returnArray = new ApiListener[listeners.size()];
            listeners.toArray(returnArray);
        }
        return returnArray;
    }

    private void handleSessionCheck(NLSSessionCheckResponse response) {
        if (response != null) {
            // The server date is updated from every poll reply, even when the device is not
            // linked.
            setServerDate(response.getCurrentDate());
            if (isDeviceLinked()) {
                // Only a linked device that the server reports as logged out triggers the
                // notification and stops polling. The link response itself is left in place.
                if (!response.isLoggedIn()) {
                    notifySessionCheck(response);
                    stopSessionPolling();
                }
            }
        }
    }


    private class DeviceLinkCallback implements ServiceCallback<NLSDeviceLinkResponse> {
        private ServiceCallback<NLSDeviceLinkResponse> callback;

        public DeviceLinkCallback(ServiceCallback<NLSDeviceLinkResponse> callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) callback.onErrorResponse(volleyError);
        }

        @Override
        public void onResponse(NLSDeviceLinkResponse response) {
            // The response is stored before restartPolling and notifyLoginState, because
            // updateTracking reads it.
            if (response.isSuccess()) {
                ApiManager.this.deviceLinkResponse = response;

                // store token for subsequent launches
                String token = response.getToken();
                if (!TextUtils.isEmpty(token)) saveDeviceToken(token);

                // start session polling
                restartPolling();

                // notify login
                notifyLoginState(true);
            } else {
                // on failure, remove saved device token
                saveDeviceToken(null);
            }
            // The caller hears about both success and failure replies after the local state has
            // changed.
            if (callback != null) callback.onResponse(response);
        }
    }

    private class EndSessionCallback implements ServiceCallback<NLSEndSessionResponse> {
        private ServiceCallback<NLSEndSessionResponse> callback;

        public EndSessionCallback(ServiceCallback<NLSEndSessionResponse> callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) callback.onErrorResponse(volleyError);
        }

        @Override
        public void onResponse(NLSEndSessionResponse response) {
            // Only a successful end-session reply clears the link and reports logout; the caller's
            // callback still runs either way.
            if (response.isSuccess()) {
                clearDeviceLink();

                // notify logout
                notifyLoginState(false);
            }

            if (callback != null) callback.onResponse(response);
        }
    }

    /**
     * Each run sends a session check, and only successful replies are acted on.
     */
    private class SessionPoller extends RequestTask {
        @Override
        public Request<?> createRequest() {
            SessionCheckRequest request = new SessionCheckRequest();
            ServiceCallback<NLSSessionCheckResponse> callback = new ServiceCallback<NLSSessionCheckResponse>() {
                // Errors are ignored, so a failed poll changes nothing.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }

                @Override
                public void onResponse(NLSSessionCheckResponse response) {
                    handleSessionCheck(response);
                }
            };
            return new ServiceRequest<NLSSessionCheckResponse>(request, callback, callback);
        }
    }


    private class CheckGamesPoller extends RequestTask {
        @Override
        public Request<?> createRequest() {
            // The params are read when each request is built, with an empty ServiceConfig as the
            // fallback. A refresh reports the ids of the request that was sent, even if the params
            // changed later.
            final ServiceConfig params = checkGamesParams != null ? checkGamesParams : new ServiceConfig();
            ServiceCallback<NLSCheckGamesResponse> callback = new ServiceCallback<NLSCheckGamesResponse>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }

                @Override
                public void onResponse(NLSCheckGamesResponse response) {
                    if (response != null) {
                        if (response.isRefresh()) notifyGameListeners(params.getIds(), params.getPids(), params.getDids());
                        // The check-games reply is also handled as a session check, so this poller
                        // replaces SessionPoller in check-games mode.
                        handleSessionCheck(response);
                    }
                }
            };

            return new ServiceRequest<NLSCheckGamesResponse>(params, callback, callback);
        }
    }

    private class AccessTokenCallback implements ServiceCallback<NLSAccessTokenResponse> {
        private ServiceCallback<NLSAccessTokenResponse> callback;

        public AccessTokenCallback(ServiceCallback<NLSAccessTokenResponse> callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) callback.onErrorResponse(volleyError);
        }

        @Override
        public void onResponse(NLSAccessTokenResponse response) {
            // Assumes the success reply is non-null.
            ApiManager.this.accessToken = response.getAccessToken();
            if (callback != null) callback.onResponse(response);
        }
    }


    /**
     * Callbacks run on whichever thread delivers the service reply or makes the call.
     */
    public static interface ApiListener {
        /**
         * Called when the state of the user's session has changed
         */
        void onLoginStateChanged(boolean linked);

        /**
         * Receives 1 for an expired subscription and 0 otherwise.
         */
        void onSubscriptionStatus(int status);
    }
}
