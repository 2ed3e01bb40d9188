/*
 * Shared setup for Robolectric tests that run the whole app. start takes MainActivity through a
 * full launch with the chosen permissions and a fixed line-1 number. page calls the JavaScript
 * bridge object just as the loaded page would, and js and pageCall read back the last script the
 * app evaluated. Further helpers click dialog buttons, wait for work that other threads hand back,
 * and register activities of other packages so implicit intents resolve. The activity a test
 * starts is torn down after it.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

/** Starts MainActivity as Android would and plays the page through the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * All are granted together by start(true); start(false) leaves every one ungranted.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetSingletons() {
        // The app's data outlives a test; a new start begins without it, as a new process would.
        CDataInfo.releaseInstance();
    }

    @After
    public void stopActivity() {
        if (controller != null) {
            // Drives the rest of the lifecycle so the activity's pause, stop and destroy code runs
            // before the next test.
            controller.pause().stop().destroy();
        }
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app on a phone whose line-1 number is +82 10-1234-5678. */
    MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        // Set before setup so the number is in place while the activity is created.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        // setup runs create, start, post-create, resume and visible, as a normal launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    void idle() {
        // In paused looper mode posted tasks wait until the looper is idled; this runs every task
        // that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowWebView web() {
        return shadowOf(activity.mWebView.mWebView);
    }

    /**
     * Looks up the object registered under the bridge name and calls it directly, without
     * JavaScript, then idles so main-looper work that follows can run.
     */
    void page(int type, String data) {
        ((CSimpleWebView.CBridge) web().getJavascriptInterface("Android")).CallAndroidAction(type, data);
        idle();
    }

    String js() {
        return web().getLastEvaluatedJavascript();
    }

    /** The page's call in the last JavaScript: {function, action, JSON of its data}. */
    JSONObject pageCall(String function, int action) throws Exception {
        String script = js();
        String prefix = function + "(" + action + ",";
        assertTrue(script, script.startsWith(prefix));
        String quoted = script.substring(prefix.length(), script.length() - 1);
        // The part after the prefix, minus the closing parenthesis, is a string literal. Wrapping
        // it in brackets lets JSONArray unescape it: the literal "[{\"k\":1}]" becomes the text
        // [{"k":1}], and its first object {"k":1} is returned. The data must therefore be a JSON
        // array that starts with an object.
        return new JSONArray(new JSONArray("[" + quoted + "]").getString(0)).getJSONObject(0);
    }

    static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Needs an alert dialog that is already showing, and it uses the most recent one.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds, idling the main looper each round so
        // handed-back work can finish.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** An app of another package that takes the action, as installed on the device. */
    void installActivity(String packageName, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents resolved with resolveActivity must match CATEGORY_DEFAULT, so the
        // filter needs it to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            // With a type set, only intents of that MIME type match, such as text/plain shares.
            filter.addDataType(type);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
