/*
 * Wraps the activity's WebView as a two-way channel. CreateWebView enables JavaScript, drives the
 * optional progress bar from load progress, registers CBridge under the bridge name and loads the
 * URL. After that the page's calls arrive as CEventWeb events on the default EventBus. In the
 * other direction the app runs page functions by building a script string and evaluating it.
 * CreateWebView must run before any method that uses mWebView; InitProgressBar may come before or
 * after it.
 */
package com.selrodex.choigoya;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selrodex.choigoya.Event.CEventWeb;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The web view that shows the site, with the JavaScript bridge the page calls and the JavaScript
 * functions of the page that the app calls back.
 */
public class CSimpleWebView
{
    // The page calls window.Android.CallAndroidAction(type, data).
    public static final String  BRIDGE_NAME     = "Android";

    public Activity             mActivity;
    public WebView              mWebView;
    public ProgressBar          mProgressBar;

    public CSimpleWebView(Activity activity)
    {
        mActivity = activity;
    }

    public void CreateWebView(WebView webView, String url)
    {
        mWebView = webView;

        mWebView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if (mProgressBar != null)
                {
                    mProgressBar.setProgress(newProgress);
                    // The bar hides once loading reaches 100 and shows again when a new load
                    // reports less.
                    mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The page can reach only CBridge's methods that carry @JavascriptInterface.
        mWebView.addJavascriptInterface(new CBridge(), BRIDGE_NAME);
        mWebView.loadUrl(url);
    }

    public void InitProgressBar(ProgressBar progressBar)
    {
        mProgressBar = progressBar;
    }

    //-----------------------------------------------------------------//
    // app -> page
    //-----------------------------------------------------------------//
    public void CallJavaScriptAction(int type, String data)
    {
        // quote turns data into a JSON string literal, which is also valid JavaScript: type 3 with
        // data ab"c gives CallJavaScriptAction(3,"ab\"c").
        CallJavaScript("CallJavaScriptAction(" + type + "," + JSONObject.quote(data) + ")");
    }

    public void CallGlobalJavaScriptAction(int type, String data)
    {
        CallJavaScript("CallGlobalJavaScriptAction(" + type + "," + JSONObject.quote(data) + ")");
    }

    public void CallJavaScript_OK()
    {
        CallJavaScript("CallJavaScript_OK()");
    }

    public void CallJavaScript_Failed()
    {
        CallJavaScript("CallJavaScript_Failed()");
    }

    private void CallJavaScript(String script)
    {
        // No result callback is passed, so whatever the page function returns is discarded.
        mWebView.evaluateJavascript(script, null);
    }

    public void ClearWebViewCache()
    {
        // true also deletes the cached files on disk, not only those in memory.
        mWebView.clearCache(true);
    }

    //-----------------------------------------------------------------//
    // page -> app
    //-----------------------------------------------------------------//
    public class CBridge
    {
        @JavascriptInterface
        public void CallAndroidAction(int type, String data)
        {
            // The page's call arrives on a WebView background thread rather than the main thread;
            // the EventBus thread mode decides where subscribers run.
            EventBus.getDefault().post(new CEventWeb(type, data));
        }
    }
}
