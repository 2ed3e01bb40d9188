package com.selrodex.choigoya;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** Starts MainActivity as Android would and plays the page through the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetSingletons() throws Exception {
        // The app's singletons outlive a test; a new start begins with none, as a new process would.
        CDataInfo.releaseInstance();
        Field app = FirebaseApp.class.getDeclaredField("sInstance");
        app.setAccessible(true);
        app.set(null, null);
    }

    @After
    public void stopActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowWebView web() {
        return shadowOf(activity.mWebView.mWebView);
    }

    void page(int type, String data) {
        ((CSimpleWebView.CBridge) web().getJavascriptInterface("Android")).CallAndroidAction(type, data);
        idle();
    }

    String js() {
        return web().getLastEvaluatedJavascript();
    }

    static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
