/*
 * Fetches the current Firebase Cloud Messaging token, subscribes the device to the "DailyNews"
 * topic, and only then registers the token through PushTokenRegisterTask. The steps are chained in
 * completion callbacks, so a failure at either step is logged and ends the chain without
 * registering.
 */
package com.calrobex.freshnews.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calrobex.freshnews.service.push.PushProvider;
import com.calrobex.freshnews.service.push.PushTokenRegisterTask;

public class PushTokenUtils {

    final String TAG = "PushTokenUtils";

    public PushTokenUtils() {
    }

    public void getToken(Context context) {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.d(TAG, "FCM Get token: " + token);

                // Subscribe to FCM topic
                FirebaseMessaging.getInstance().subscribeToTopic("DailyNews")
                    .addOnCompleteListener(task1 -> {
                        if (!task1.isSuccessful()) {
                            Log.w(TAG, "FCM subscribeToTopic failed", task1.getException());
                            return;
                        }

                        // token comes from the outer callback, so the value fetched before
                        // subscribing is the one registered.
                        new PushTokenRegisterTask(context).execute(token, PushProvider.GOOGLE);
                    });

            });
    }

}
