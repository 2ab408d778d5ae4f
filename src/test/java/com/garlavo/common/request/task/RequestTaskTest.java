/*
 * Checks that a repeating RequestTask sends once at start, then once per interval in simulated
 * time, and that stop cancels the pending request and ends the sending.
 */
package com.garlavo.common.request.task;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.garlavo.common.request.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTaskTest {

    private final List<Request<?>> sent = new ArrayList<>();

    private final RequestTask task = new RequestTask() {
        @Override
        public Request<?> createRequest() {
            // The listeners are null because the test only counts the requests and inspects their
            // state, not their answers.
            Request<?> request = new StringRequest("http://127.0.0.1:9/", null, null);
            sent.add(request);
            return request;
        }
    };

    @Test
    public void aRepeatingTaskSendsEveryIntervalUntilStopped() {
        RequestManager.initialize(RuntimeEnvironment.getApplication());
        // With a 1000 ms interval, one request goes out at once and others at 1000 and 2000 ms, so
        // 2500 ms of idling gives 3 in all.
        task.start(1000);
        assertEquals(1, sent.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(3, sent.size());

        task.stop();
        // Stopping cancels the request still outstanding, which is the third one.
        assertTrue(sent.get(2).isCanceled());
        // Five more simulated seconds with no new sends show the repeat has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(3, sent.size());
    }
}
