/*
 * Receives Firebase Cloud Messaging token refreshes and hands each new token to
 * PushTokenRegisterTask, marked as a Google push token.
 */
package com.calrobex.freshnews.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.calrobex.freshnews.service.push.PushProvider;
import com.calrobex.freshnews.service.push.PushTokenRegisterTask;

public class GooglePushService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(GooglePushService.class.getSimpleName(), "have received refresh token " + token);
        new PushTokenRegisterTask(this).execute(token, PushProvider.GOOGLE);
    }

}
