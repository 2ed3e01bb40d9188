package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat (the support library is not served here).
 */
public class ActivityCompat {
    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
