/*
 * Compares the installed version with the store's. DoCheck reads the versionName on the caller's
 * thread. A new thread then downloads the store details page, pulls the version out with a regular
 * expression and posts both strings in a CEventVersion on the default EventBus. A failed package
 * lookup leaves the installed version empty, and any network or parse failure gives an empty store
 * version, so the event is still posted; subscribers receive it on that background thread unless
 * their EventBus thread mode moves it.
 */
package com.myliib.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's version and the version on the store's details page, then posts CEventVersion.
 * The store version is the text of the page's element marked itemprop="softwareVersion".
 */
public class CVersionCheck
{
    public static final String TAG = "Android_VersionCheck";

    // The package name is appended; a test points this at its own server.
    public static String sStoreDetailsUrl = "https://play.google.com/store/apps/details?id=";

    /**
     * Group 1 is the element's text with the surrounding whitespace trimmed: for >  1.2.3  < it
     * captures 1.2.3, and the lazy match stops before the next tag.
     */
    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]+?)\\s*<");

    public static class CEventVersion
    {
        public String sCurVersion;
        public String sStoreVersion;

        public CEventVersion(String curVersion, String storeVersion)
        {
            sCurVersion = curVersion;
            sStoreVersion = storeVersion;
        }
    }

    public void DoCheck(Context context)
    {
        final String packageName = context.getPackageName();
        // Starts empty so a failed package lookup still yields an event.
        String curVersion = "";
        try
        {
            curVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "versionName : " + e.toString());
        }

        // A final copy, because curVersion is reassigned above and the anonymous Runnable can only
        // capture effectively final locals.
        final String sCurVersion = curVersion;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                EventBus.getDefault().post(new CEventVersion(sCurVersion, GetStoreVersion(packageName)));
            }
        }).start();
    }

    private static String GetStoreVersion(String packageName)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(sStoreDetailsUrl + packageName).openConnection();
            try (InputStream in = conn.getInputStream())
            {
                Matcher m = STORE_VERSION.matcher(Util.ReadText(in));
                // Only the first match counts; a page without the marker gives an empty string.
                return m.find() ? m.group(1) : "";
            }
            finally
            {
                // Runs after the stream has been closed, on success and on failure alike.
                conn.disconnect();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "store version : " + e.toString());
            return "";
        }
    }
}
