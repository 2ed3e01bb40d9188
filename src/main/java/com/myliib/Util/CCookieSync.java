package com.myliib.Util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * Lets the web view accept cookies and keeps them synced while the app runs; they are stored when
 * the app pauses.
 */
public class CCookieSync
{
    private static CookieSyncManager mSyncManager = null;

    /**
     * Must run first: until it has, StartSync and StopSync do nothing. Third-party cookies are
     * allowed for this web view only.
     */
    public static void CreateInstance(Context context, WebView webView)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        mSyncManager = CookieSyncManager.createInstance(context);
        mSyncManager.startSync();
    }

    public static void StartSync()
    {
        if (mSyncManager != null)
        {
            mSyncManager.startSync();
        }
    }

    public static void StopSync()
    {
        if (mSyncManager != null)
        {
            mSyncManager.stopSync();
            // flush writes the cookies to persistent storage now instead of later.
            CookieManager.getInstance().flush();
        }
    }
}
