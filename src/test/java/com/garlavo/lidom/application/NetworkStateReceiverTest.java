/*
 * Feeds NetworkStateReceiver a connectivity-change broadcast twice: first with no active network,
 * then with a connected Wi-Fi one. Notification id 1000 must be posted after the first call and
 * gone after the second. Both calls use the application's shadowed ConnectivityManager and
 * NotificationManager, so the second receiver sees what the first one posted.
 */
package com.garlavo.lidom.application;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline notice: posted when the connection goes, taken back when it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void offlineNoticeFollowsTheConnection() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // A null active network is the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new NetworkStateReceiver().onReceive(app, change);
        assertNotNull(shadowOf(notifications).getNotification(1000));

        // A connected, available Wi-Fi network with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A new receiver instance, so taking the notice back cannot depend on state kept in the
        // first receiver.
        new NetworkStateReceiver().onReceive(app, change);
        assertNull(shadowOf(notifications).getNotification(1000));
    }
}
