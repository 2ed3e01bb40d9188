/*
 * Robolectric tests of MainActivity's start, its permission path and its back and exit handling. A
 * granted start shows the intro image, hides it within 1.5 s of main-looper time, loads
 * DFIRST_CHECK_URL, registers a JavaScript interface named "Android" and loads the saved user ID
 * into CDataInfo. A denied start toasts the denied permissions, then lets the user ask again or
 * exit. Back steps through web history except on DFIRST_CHECK_URL, where it offers exit, as the
 * exit menu item also does. Exit clears cookies and the WebView cache, replaces the CDataInfo
 * singleton and finishes the activity.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startGrantedShowsIntroOpensPageAndLoadsPreferences() {
        // commit() writes synchronously, so the user ID is stored before start() and the activity
        // reads it from "PrefAccount" while it starts.
        app().getSharedPreferences("PrefAccount", Context.MODE_PRIVATE).edit().putString("userid", "01099998888").commit();
        start(true);

        assertEquals(View.VISIBLE, activity.mImgIntro.getVisibility());
        // Advances the main looper's clock by 1500 ms, which runs the delayed step that hides the
        // intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, activity.mImgIntro.getVisibility());
        assertEquals(MainActivity.DFIRST_CHECK_URL, web().getLastLoadedUrl());
        assertNotNull(web().getJavascriptInterface("Android"));
        assertEquals("01099998888", CDataInfo.Inst().mIniSave.mUserID);
    }

    @Test
    public void startDeniedToastsAndAsksAgainOrExits() {
        start(false);
        answerPermissionRequest();
        // The request is answered with everything denied, so the toast lists all of PERMISSIONS in
        // Arrays.toString form, for example "[a, b]" after the newline.
        assertEquals("Permission Denied\n" + java.util.Arrays.toString(PERMISSIONS), ShadowToast.getTextOfLatestToast());

        // YES sends a second permission request. That request is answered with everything denied
        // again, and the activity stays open until NO is clicked on the next prompt.
        click(YES);
        answerPermissionRequest();
        assertFalse(activity.isFinishing());
        click(NO);
        assertTrue(activity.isFinishing());

        // Back before any page has opened asks to exit, as on the main page, and exits.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.is_exit_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(YES);
    }

    /** Android's answer to the permission request, as the user leaves everything denied. */
    private void answerPermissionRequest() {
        // An empty result Intent carries no grant results, and the TedPermission stub re-checks
        // each permission with checkSelfPermission, so each one still reads as denied.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent());
        // Runs the work that the answer posts on the main looper, so the toast and the dialog
        // exist before the caller asserts.
        idle();
    }

    @Test
    public void backKeyGoesBackThenOnTheMainPageOffersExit() {
        start(true);
        // The shadow WebView now reports history, so back on an ordinary page calls goBack instead
        // of asking to exit.
        web().setCanGoBack(true);
        activity.mWebView.mWebView.loadUrl("https://webapp.example/childweb/other/");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());

        // On DFIRST_CHECK_URL, back does not call goBack even though history exists, so the count
        // stays 1 and the exit dialog opens instead.
        activity.mWebView.mWebView.loadUrl(MainActivity.DFIRST_CHECK_URL);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());
        click(NO);
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertEquals(activity.getString(R.string.is_exit_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Holds the current singleton so the test can show that exit replaces it.
        CDataInfo before = CDataInfo.Inst();
        // A cookie is set first so the test can observe that exit clears it.
        CookieManager.getInstance().setCookie("https://webapp.example", "session=1");
        click(YES);
        assertNull(CookieManager.getInstance().getCookie("https://webapp.example"));
        assertTrue(web().wasClearCacheCalled());
        assertNotSame(before, CDataInfo.Inst());
        assertTrue(activity.isFinishing());
    }
}
