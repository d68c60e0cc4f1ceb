/*
 * Sends screen-view events to Firebase Analytics through one lazily created FNAnalytics instance.
 * Its FirebaseAnalytics handle is built on first use and reused afterwards.
 */
package com.calrobex.freshnews.fcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FNAnalytics {

    private static FNAnalytics instance = null;

    private FirebaseAnalytics firebaseAnalytics;

    public static FNAnalytics getInstance() {
        if (instance == null) {
            instance = new FNAnalytics();
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls create the handle and set the platform user property
     * only once. The context matters only on that first call.
     */
    public synchronized FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty("platform", "Mobile - Android");
        }
        return firebaseAnalytics;
    }

    public void logScreen(String name, String className, Context context) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, className);
        getInstance().getFirebaseAnalytics(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

}
