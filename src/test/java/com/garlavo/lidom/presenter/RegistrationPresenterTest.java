package com.garlavo.lidom.presenter;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.LaunchStageManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.RequestManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.callback.ViewStateCallback;
import com.garlavo.services.request.NLSSubscriptionsRequest;
import com.garlavo.services.request.RegisterRequest;
import com.garlavo.services.response.NLSSubscriptionsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration against the stand-in backend: the account is created, the device linked with the
 * same credentials, and the session cookie then opens the secure calls.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPresenterTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void registerLinksTheDeviceAndTheSessionOpensSecureCalls() throws Exception {
        StandInBackend.start(StandInBackend.DEFAULT_PORT);
        LaunchStageManager.getInstance().runStages(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.Localization.getUrl("nl.service.app") != null;
            }
        });

        RegistrationPresenter presenter = new RegistrationPresenter();
        presenter.setView(recorder());
        String user = "fan" + System.nanoTime() + "@example.com";
        RegisterRequest request = new RegisterRequest();
        request.setUsername(user);
        request.setPassword("secret1");
        request.setFirstname("Ana");
        request.setLastname("Diaz");
        request.setDobdate(9);
        request.setDobmonth(3);
        request.setDobyear(1990);
        presenter.register(request);
        waitFor(callsReach(2));
        assertEquals("[empty, linked]", calls.toString());
        assertEquals("Ana", ApiManager.getInstance().getDeviceLinkResponse().getFirstName());

        // A taken name shows the config's message for the code.
        presenter.checkUsername(user);
        waitFor(callsReach(3));
        assertEquals("dialog " + user + " " + AppConfig.Localization.MessageLookup.getMessage(
                "nl.core.register.usernameexists"), calls.get(2));

        final Object[] result = new Object[1];
        ServiceCallback<NLSSubscriptionsResponse> callback = new ServiceCallback<NLSSubscriptionsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result[0] = error;
            }

            @Override
            public void onResponse(NLSSubscriptionsResponse response) {
                result[0] = response;
            }
        };
        RequestManager.getInstance().addRequest(new ServiceRequest<>(new NLSSubscriptionsRequest(), callback, callback));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertTrue(String.valueOf(result[0]), result[0] instanceof NLSSubscriptionsResponse);
        assertNotNull(((NLSSubscriptionsResponse) result[0]).getSubs());
    }

    private Callable<Boolean> callsReach(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return calls.size() >= count;
            }
        };
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private ViewStateCallback recorder() {
        return new ViewStateCallback() {
            public void onShowMessage(String msg) {
                calls.add("message " + msg);
            }

            public void onShowDialog(String title, String msg) {
                calls.add("dialog " + title + " " + msg);
            }

            public void onHideLoading() {
                calls.add("failed");
            }

            public void onShowLoading() {
                calls.add("free");
            }

            public void onShowEmpty() {
                calls.add("empty");
            }

            public void onShowNetworkError() {
                calls.add("linked");
            }

            public void onError(Exception e) {
                calls.add("error " + e);
            }

            public void onMessage(String message) {
                calls.add("message " + message);
            }
        };
    }
}
