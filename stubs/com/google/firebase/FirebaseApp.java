package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (Firebase is not served here): keeps the application
 * context that the other Firebase stand-ins use.
 */
public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context.getApplicationContext());
        }
        return sInstance;
    }

    public static FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
