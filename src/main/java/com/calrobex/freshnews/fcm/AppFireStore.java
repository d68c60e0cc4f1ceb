/*
 * Keeps the live-stream URL in step with the Firestore document config/App. On each snapshot it
 * stores the "tv-url" field in the AppStaticClass singleton and sends a "ReloadTV" broadcast so
 * receivers can reload. setSnapshotListener starts listening and returns the registration, which
 * the caller keeps and later passes to removeSnapshotListener to stop updates.
 */
package com.calrobex.freshnews.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.calrobex.freshnews.service.AppStaticClass;

public class AppFireStore {

    private static final String TAG = "AppFireStore";
    private static final String COLLECTION = "config";

    public AppFireStore() {
    }

    public ListenerRegistration setSnapshotListener(Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        return firestore.collection(COLLECTION).document("App").addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                if (e != null) {
                    Log.e(TAG, "Listen failed.", e);
                    return;
                }

                // A missing document triggers no update. A document without "tv-url" still stores
                // null and broadcasts.
                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, "Current data: " + snapshot.getData());
                    String url = snapshot.getString("tv-url");
                    AppStaticClass.getInstance().setLiveStreamUrl(url);
                    context.sendBroadcast(new Intent("ReloadTV"));
                }
            }
        });
    }

    public void removeSnapshotListener(Object registration) {
        // The cast accepts only a ListenerRegistration or null, and null is ignored.
        ListenerRegistration listenerRegistration = (ListenerRegistration) registration;
        if (listenerRegistration!=null) {
            listenerRegistration.remove();
        }
    }

}
