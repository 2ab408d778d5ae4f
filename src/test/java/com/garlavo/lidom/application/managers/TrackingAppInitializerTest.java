/*
 * Starts StandInBackend on a free port and initializes TrackingManager, AppConfig and
 * TrackingAppInitializer, in that order. Only then does it push a ConfigSource, built in code,
 * that names a QoS service at the backend's /qos path and a Google Analytics property. One page
 * view and one session-lost event are then tracked. The backend's QoS hits must carry the launch's
 * appId and productId, the page name and the event action. The GA tracker for the configured id
 * must hold the screen view and the SESSIONLOST event.
 */
package com.garlavo.lidom.application.managers;

import static com.garlavo.android.tracking.qos.QosHits.await;
import static com.garlavo.android.tracking.qos.QosHits.get;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.model.event.PageParams;
import com.garlavo.app.core.tracking.ServiceTracker;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.source.ConfigSource;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingAppInitializerTest {

    /**
     * Creates an empty section and puts it under the name, replacing any section held there;
     * callers fill the returned section's values.
     */
    private static ConfigSource.Section section(ConfigSource source, String name) {
        ConfigSource.Section section = new ConfigSource.Section();
        source.sections.put(name, section);
        return section;
    }

    @Test
    public void loadedConfigJoinsQosAndGoogleAnalyticsTrackers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and getBaseUrl carries the chosen one.
        StandInBackend backend = StandInBackend.start(0);
        TrackingManager.initialize(app);
        AppConfig.init(app);
        new TrackingAppInitializer().onCreate(app);
        ConfigSource source = new ConfigSource();
        // The top-level nl.service.qos value is what the FIRSTLAUNCH hit reports as appId below.
        source.values.put("nl.service.qos", "test-app");
        source.values.put("debugLog", "false");
        ConfigSource.Section qos = section(source, "nl.service.qos");
        qos.values.put("siteID", backend.getBaseUrl() + "/qos");
        qos.values.put("productID", "test-product");
        section(source, "nl.service.gaa").values.put("gaa", "UA-TEST-28");
        AppConfig.getInstance().update(source);

        TrackingManager.getInstance().track(new PageParams(null, "START").setPageName("Schedule"));
        ServiceTracker.trackSessionLost();

        // Waits for the APP hit whose action is FIRSTLAUNCH, then reads its parameters.
        Map<String, List<String>> launch = await(backend, "APP", "action", "FIRSTLAUNCH");
        assertEquals("test-app", get(launch, "appId"));
        assertEquals("test-product", get(launch, "productId"));
        assertEquals("Schedule", get(await(backend, "PAGE", 1).get(0), "pageName"));
        assertEquals("START", get(await(backend, "EVENT", 1).get(0), "action"));

        // The tracker for the configured id holds exactly 2 hits, the screen view and then the
        // event, in the order they were sent.
        List<Map<String, String>> ga = GoogleAnalytics.getInstance(app).newTracker("UA-TEST-28").getHits();
        assertEquals(2, ga.size());
        assertEquals("screenview", ga.get(0).get("&t"));
        assertEquals("Schedule", ga.get(0).get("&cd"));
        assertEquals("SESSIONLOST", ga.get(1).get("&ea"));
        // The backend is stopped only when every assert above passes.
        backend.stop();
    }
}
