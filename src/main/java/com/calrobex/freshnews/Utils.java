/*
 * Static helpers that call push, Firestore and analytics code only through reflection. Each one
 * loads a class from the fcm package by name, creates an instance with its no-argument constructor
 * and invokes one method. Every exception is swallowed, so a missing class or method makes the
 * call do nothing. The Firestore pair share a static field: the listener handle returned by
 * registration is kept and later passed back for removal.
 */
package com.calrobex.freshnews;

import android.content.Context;

import java.lang.reflect.Method;

public class Utils {

    /**
     * Holds whatever setSnapshotListener returned. removeFireStoreListener passes it to
     * removeSnapshotListener and then clears it.
     */
    private static Object fireStoreListener;

    public static void registerReceiverService(Context context) {
        try {
            Class<?> serviceClass = Class.forName("com.calrobex.freshnews.fcm.PushReceiver");
            Method method = serviceClass.getMethod("registerReceiverService", Context.class);
            method.invoke(serviceClass.newInstance(), context);
        } catch (Exception e) {
            //Ignore
        }
    }

    public static void checkToken(Context context) {
        try {
            Class<?> serviceClass = Class.forName("com.calrobex.freshnews.fcm.PushTokenUtils");
            Method method = serviceClass.getMethod("getToken", Context.class);
            method.invoke(serviceClass.newInstance(), context);
        } catch (Exception e) {
            //Ignore
        }
    }

    public static void registerFireStoreListener(Context context) {
        if("Google".equals("Google")) {
            try {
                Class<?> serviceClass = Class.forName("com.calrobex.freshnews.fcm.AppFireStore");
                Method method = serviceClass.getMethod("setSnapshotListener", Context.class);
                fireStoreListener = method.invoke(serviceClass.newInstance(), context);
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    public static void removeFireStoreListener() {
        if("Google".equals("Google")) {
            try {
                Class<?> serviceClass = Class.forName("com.calrobex.freshnews.fcm.AppFireStore");
                Method method = serviceClass.getMethod("removeSnapshotListener", Object.class);
                method.invoke(serviceClass.newInstance(), fireStoreListener);
                // Cleared only after the removal call succeeds; if reflection throws, the old
                // handle is kept for the next attempt.
                fireStoreListener = null;
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    public static void googleLogScreen(String screenName, String screenClass, Context context) {
        try {
            Class<?> serviceClass = Class.forName("com.calrobex.freshnews.fcm.FNAnalytics");
            Method method = serviceClass.getMethod("logScreen", String.class, String.class, Context.class);
            method.invoke(serviceClass.newInstance(), screenName, screenClass, context);
        } catch (Exception e) {
            //Ignore
        }
    }
}
