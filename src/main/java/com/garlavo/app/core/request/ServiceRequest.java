/*
 * Turns an NLSRequest into a Volley request whose method and URL come from the service. GET params
 * are encoded into the URL, and POST params are sent from getParams. The trimmed body is parsed by
 * the service itself. handleResponse sends a geo-failed response to registered GeoFailObservers
 * and then to the error listener as a GeoBlackoutException, and passes any other response to the
 * listener. Geo observers live in one process-wide dispatcher shared by all requests.
 */
package com.garlavo.app.core.request;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.support.GeoBlackoutException;
import com.garlavo.app.core.tracking.ServiceTracker;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.services.NLSRequest;
import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.personalization.core.PersonalizationRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ServiceRequest<T extends NLSResponse> extends BaseRequest {

    private final NLSRequest<T> service;
    private final ServiceTracker tracker;

    public ServiceRequest(NLSRequest<T> service,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // usePostFlag and buildUrl are static because they must run before super. For
        // personalization requests, buildUrl also stores the current access token on the service.
        super(usePostFlag(service), buildUrl(service), listener, errorListener);
        this.service = service;
        // All requests for the same service class share this tag, so cancelling by it cancels all
        // of them.
        setTag(service.getClass().getName());
        tracker = ServiceTracker.forRequest(service);
    }

    @Override
    protected Map<String, String> getParams() {
        // POST sends the service params as the body; GET returns the base params because the
        // service params are already in the URL.
        return service.isUsePost() ? service.getRequestParams()
                : super.getParams();
    }

    @Override
    protected Object parseString(String data) throws ParseError {
        return parse(data);
    }

    @Override
    protected void deliverResponse(Object response) {
        // Routes the parsed object through handleResponse so the geo check runs before any
        // listener sees it.
        handleResponse((T) response);
    }

    protected T parse(String response) throws ParseError {
        try {
            // A null body is passed to the service as is; otherwise surrounding whitespace is
            // removed first.
            if (response != null) response = response.trim();
            return service.parseResponse(response);
        } catch (ParserException ex) {
            ex.printStackTrace();
            throw new ParseError(ex);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        if (tracker != null) tracker.onError(getUrl(), error);
    }

    protected void handleResponse(T response) {
        // On geo failure, observers are notified before the error goes out, and deliverError also
        // reports that error to the tracker instead of calling onResponse.
        if (response.isFailedGeo()) {
            GeoFailDispatcher.getInstance().dispatch(response.getGeoInfo());
            deliverError(new GeoBlackoutException(response.getGeoInfo()));
        } else {
            super.deliverResponse(response);
            if (tracker != null) tracker.onResponse(response);
        }
    }

    public static int usePostFlag(NLSRequest<?> service) {
        return service.isUsePost() ? Method.POST : Method.GET;
    }

    public static String buildUrl(NLSRequest<?> service) {
        String base = null;
        // Personalization services use the personalization base URL, and all others use the app
        // base URL; both are followed by the method name.
        if (service instanceof PersonalizationRequest) {
            base = AppConfig.Localization.getUrl("nl.service.personalization");
            base = base + service.getMethodName();
            String accessToken = ApiManager.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken))
                ((PersonalizationRequest) service).setAccessToken(accessToken);
        } else {
            base = AppConfig.Localization.getUrl("nl.service.app");
            base = base + service.getMethodName();
        }
        if (!service.isUsePost())
            base = appendParams(base, service.getRequestParams());
        return base;
    }

    /**
     * Appends '?' when the URL has none and '&' otherwise, then key=value pairs joined by '&'. For
     * example, "list?x=1" with {b: "c d"} gives "list?x=1&b=c+d". Keys are not encoded, and a null
     * value gives "b=". A null URL or empty params return the URL unchanged.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url != null && params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            boolean first = true;
            if (!url.contains("?")) builder.append("?");
            else builder.append("&");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) builder.append("&");
                builder.append(entry.getKey())
                        .append("=")
                        .append(urlEncode(entry.getValue()));
                first = false;
            }
            return builder.toString();
        }
        return url;
    }

    private static String urlEncode(String value) {
        String encoded;
        try {
            encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encoded = URLEncoder.encode(value);
        }
        return encoded;
    }

    public static void addGeoObserver(GeoFailObserver observer) {
        GeoFailDispatcher.getInstance().addObserver(observer);
    }

    public static void removeGeoObserver(GeoFailObserver observer) {
        GeoFailDispatcher.getInstance().removeObserver(observer);
    }

    /**
     * Subclass this and register it with addGeoObserver to receive the failed-geo info from any
     * ServiceRequest.
     */
    public static abstract class GeoFailObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            onGeoFailed((NLSFailedgeoInfo) data);
        }

        public abstract void onGeoFailed(NLSFailedgeoInfo geoInfo);

    }

    private static class GeoFailNotifier extends Observable {

        public void notifyGeoFailed(NLSFailedgeoInfo geoInfo) {
            // Observable ignores notifyObservers unless setChanged was called first, so these two
            // calls must stay together.
            setChanged();
            notifyObservers(geoInfo);
        }

    }

    private static class GeoFailDispatcher {

        private GeoFailNotifier notifier = new GeoFailNotifier();

        /**
         * The holder class creates the single instance on first use, and JVM class initialisation
         * ensures this happens once even across threads.
         */
        public static GeoFailDispatcher getInstance() {
            return InstanceHolder.INSTANCE;
        }

        public void addObserver(GeoFailObserver observer) {
            notifier.addObserver(observer);
        }

        public void removeObserver(GeoFailObserver observer) {
            notifier.deleteObserver(observer);
        }

        public void dispatch(NLSFailedgeoInfo geoInfo) {
            notifier.notifyGeoFailed(geoInfo);
        }

        private static class InstanceHolder {

            public static final GeoFailDispatcher INSTANCE = new GeoFailDispatcher();

        }

    }

}
