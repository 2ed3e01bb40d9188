package com.selrodex.choigoya.Event;

/**
 * The push token, current or new.
 */
public class CEventToken {
    public String mToken;

    public CEventToken(String token) {
        // May be null when GetFirebaseToken posts before a token exists.
        mToken = token;
    }
}
