package com.calrobex.freshnews.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.calrobex.freshnews.service.push.NotificationPushManager;

/**
 * Registers, once per application, a receiver for the broadcast through which FCM delivers data
 * messages, and shows each message through NotificationPushManager. Loaded by name from Utils.
 */
public class PushReceiver {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The application the receiver is registered on; a later call for the same one does nothing.
     */
    private static Context registeredContext;

    public PushReceiver() {
    }

    public void registerReceiverService(Context context) {
        final Context appContext = context.getApplicationContext();
        synchronized (PushReceiver.class) {
            if (registeredContext == appContext) {
                return;
            }
            registeredContext = appContext;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Notification channels exist from Android 8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationPushManager.createNotificationChannel(appContext);
                }
                new NotificationPushManager(appContext).push(intent.getExtras());
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        // The sender is outside the app, so the receiver is exported (flag required from Android 13).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }
}
