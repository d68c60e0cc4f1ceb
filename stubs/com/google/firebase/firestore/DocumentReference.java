// Stand-in for the Firestore DocumentReference: reads the document from the file named by the
// "firestore.file" system property, and reads it again while a snapshot listener is registered.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /**
     * Delivers the document on the main thread, then again whenever it changes in the file (checked
     * about once a second), until the registration is removed. A read error is delivered and ends
     * the listening.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable delivery = new Runnable() {
            private boolean delivered;
            private Map<String, Object> last;

            @Override
            public void run() {
                Map<String, Object> data;
                try {
                    data = read();
                } catch (Exception e) {
                    listener.onEvent(null, new FirebaseFirestoreException("Reading " + path + " failed", e));
                    return;
                }
                handler.postDelayed(this, 1000);
                if (!delivered || !Objects.equals(data, last)) {
                    delivered = true;
                    last = data;
                    listener.onEvent(new DocumentSnapshot(data), null);
                }
            }
        };
        handler.post(delivery);
        return () -> handler.removeCallbacks(delivery);
    }

    /**
     * The document's fields, or null when there is no file or no such document.
     */
    private Map<String, Object> read() throws Exception {
        String file = System.getProperty("firestore.file");
        if (file == null || !Files.exists(Paths.get(file))) {
            return null;
        }
        JSONObject documents = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONObject document = documents.optJSONObject(path);
        if (document == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        Iterator<String> keys = document.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = document.get(key);
            data.put(key, value == JSONObject.NULL ? null : value);
        }
        return data;
    }

}
