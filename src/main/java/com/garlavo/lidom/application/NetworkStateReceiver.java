/*
 * Posts or clears an offline notice whenever a connectivity broadcast arrives. If there is no
 * active network, or the active one is not connected, it shows a high-priority notification with
 * localized texts. Once connected, it cancels that notification, since both paths use id 1000.
 */
package com.garlavo.lidom.application;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;

public class NetworkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When the connectivity service is unavailable, the broadcast is ignored and any notice
		// already showing stays up.
		if (cm != null) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			
			if (activeNetwork == null || !activeNetwork.isConnected()) {
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(AppConfig.Localization.MessageLookup.getString("nl.ui.alert"))
                        .setContentText(AppConfig.Localization.MessageLookup.getString("nl.message.offlinetoast"))
                        .setTicker(AppConfig.Localization.MessageLookup.getString("nl.message.offlinetoast"))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1000, mBuilder.build());
			} else {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
            }
		}
	}
	
}
