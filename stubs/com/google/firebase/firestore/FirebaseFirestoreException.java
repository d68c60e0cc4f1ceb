// Stand-in for FirebaseFirestoreException.
package com.google.firebase.firestore;

/**
 * Carries no error code, unlike Firestore's.
 */
public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message, Throwable cause) {
        super(message, cause);
    }

}
