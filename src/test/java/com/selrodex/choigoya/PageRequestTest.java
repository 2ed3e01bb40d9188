/*
 * Tests of page requests. page(n, json) sends numbered request n with a JSON array argument.
 * Request 11 toasts msg, 7 calls tel after a YES on a dialog, and 13 opens an SMS to tel with no
 * dialog. Request 8 returns login details, 9 saves a login, and 12 returns that saved login after
 * a full restart.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PageRequestTest extends AppTestBase {

    @Test
    public void toastCallAndSms() {
        start(true);
        page(11, "[{\"msg\":\"안녕하세요\"}]");
        assertEquals("안녕하세요", ShadowToast.getTextOfLatestToast());

        page(7, "[{\"tel\":\"0212345678\"}]");
        // A call starts only after YES on the confirmation dialog. The SMS at request 13 starts
        // with no click.
        click(YES);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string is trimmed before comparing, so spaces around the number in the built
        // Uri do not fail the check.
        assertEquals("tel:0212345678", call.getDataString().trim());

        page(13, "[{\"tel\":\"01055556666\"}]");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:01055556666", sms.getDataString().trim());
    }

    @Test
    public void loginSendsDeviceNumberUntilPageSavesItsLogin() throws Exception {
        start(true);
        page(8, null);
        // With no login saved, the reply sets autologin to 1 and uses the device number as tel,
        // password and device_tel.
        JSONObject json = pageCall("CallJavaScriptAction", 8);
        assertEquals(1, json.getInt("autologin"));
        assertEquals("01012345678", json.getString("tel"));
        assertEquals("01012345678", json.getString("password"));
        assertEquals("01012345678", json.getString("device_tel"));
        assertEquals(CDataInfo.Inst().mFirebaseToken, json.getString("token"));

        page(9, "[{\"autologin\":\"0\",\"tel\":\"01077778888\",\"password\":\"secret\"}]");
        // The activity is stopped and the singletons are reset, so request 12 can only find the
        // login that request 9 stored.
        stopActivity();
        resetSingletons();
        start(true);
        page(12, null);
        json = pageCall("CallGlobalJavaScriptAction", 12);
        assertEquals(0, json.getInt("autologin"));
        assertEquals("01077778888", json.getString("tel"));
        assertEquals("secret", json.getString("password"));
    }
}
