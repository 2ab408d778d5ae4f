/*
 * Sends real ServiceRequest calls through the request queue to a local JDK HTTP server, whose
 * reply body each test sets beforehand. One test answers with valid game detail JSON that also
 * carries failedgeo; it expects a GeoBlackoutException on the error path and a call to the
 * registered geo observer. The other answers with HTML and expects a ParseError. The app's service
 * base URL is pointed at the local server through AppConfig before RequestManager is initialized.
 */
package com.garlavo.app.core.request;

import android.app.Application;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.garlavo.app.core.support.GeoBlackoutException;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.RequestManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.request.NLSGameDetailRequest;
import com.garlavo.services.response.NLSGameDetailResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.garlavo.lidom.ui.LaunchedApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Answers that must not reach the success listener: a geo block and a body that is not JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceRequestTest {

    private HttpServer server;
    /**
     * Written on the test thread and read on the server's thread, hence volatile; each test must
     * set it before calling send.
     */
    private volatile String body;
    /**
     * Set by whichever callback fires; send waits until it is non-null.
     */
    private Object result;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every path gets the same body with status 200, so any failure must come from the
                // content, not from the HTTP status.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        ConfigSource source = new ConfigSource();
        // Must be in AppConfig before the request is created, so the game detail request is sent
        // to this server.
        source.values.put("nl.service.app", "http://127.0.0.1:" + server.getAddress().getPort());
        AppConfig.getInstance().update(source);
        RequestManager.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aGeoBlockGoesToTheErrorPathAndTellsTheObservers() throws Exception {
        // A one-element array lets the anonymous observer hand its value back to the test.
        final NLSFailedgeoInfo[] observed = new NLSFailedgeoInfo[1];
        ServiceRequest.addGeoObserver(new ServiceRequest.GeoFailObserver() {
            @Override
            public void onGeoFailed(NLSFailedgeoInfo info) {
                observed[0] = info;
            }
        });
        // Valid JSON with a real detail object, so only the failedgeo field can turn the answer
        // into an error.
        body = "{\"detail\":{\"id\":\"1\"},\"failedgeo\":{\"city\":\"Santiago\",\"countryName\":\"Chile\"}}";
        send();
        // Using String.valueOf(result) as the message shows what actually arrived when the type is
        // wrong.
        assertTrue(String.valueOf(result), result instanceof GeoBlackoutException);
        assertEquals("Chile", observed[0].getCountryName());
    }

    @Test
    public void aBodyThatIsNotJsonIsAParseError() throws Exception {
        // HTML sent with status 200: parsing fails and the request reports a ParseError instead of
        // calling onResponse.
        body = "<html>Service Unavailable</html>";
        send();
        assertTrue(String.valueOf(result), result instanceof ParseError);
    }

    private void send() throws Exception {
        // One object serves as both the success and the error listener, so result holds whichever
        // path ran.
        ServiceCallback<NLSGameDetailResponse> callback = new ServiceCallback<NLSGameDetailResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result = error;
            }

            @Override
            public void onResponse(NLSGameDetailResponse response) {
                result = response;
            }
        };
        RequestManager.getInstance().addRequest(new ServiceRequest<>(new NLSGameDetailRequest("1"), callback, callback));
        // Blocks until one of the callbacks has set result.
        await(() -> result != null);
    }
}
