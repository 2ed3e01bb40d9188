/*
 * Times an action: Start logs it and returns the elapsed-realtime clock, and End logs the
 * milliseconds since that value under the same tag.
 */
package com.myliib.Util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs how long an action takes.
 */
public class CActionTimeCheck
{
    public static final String TAG = "Android_TimeCheck";

    public static long Start(String sAction)
    {
        Log.d(TAG, sAction + " start");
        return SystemClock.elapsedRealtime();
    }

    public static void End(long clockStart, String sAction)
    {
        Log.d(TAG, sAction + " end : " + (SystemClock.elapsedRealtime() - clockStart) + " ms");
    }
}
