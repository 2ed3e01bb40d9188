package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): the token is made
 * once for the install and kept in the app's preferences.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Never null here, unlike Firebase's, which gives null until a token exists.
     */
    public String getToken() {
        SharedPreferences pref = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
        String token = pref.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).apply();
        }
        return token;
    }
}
