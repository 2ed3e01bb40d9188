package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging (Firebase is not served here): it only keeps the
 * auto-init setting, as there is no push service to register with.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private boolean mAutoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        mAutoInitEnabled = enabled;
    }
}
