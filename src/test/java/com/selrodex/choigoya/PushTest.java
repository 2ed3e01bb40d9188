/*
 * Tests of push handling. The Firebase token reaches the page through request 4 once per install:
 * the "istokensend" preference keeps a restart from sending it again. The page can still ask for
 * the token. A data message shows a notification whose tap opens MainActivity with "isnotistart"
 * set.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    @Test
    public void tokenReachesPageOnceAcrossStarts() throws Exception {
        start(true);
        String token = CDataInfo.Inst().mFirebaseToken;
        // The FirebaseInstanceId stub makes the token from a random UUID string, which is 36
        // chars: 32 hex digits and 4 hyphens.
        assertEquals(36, token.length());
        assertEquals(token, pageCall("CallJavaScriptAction", 4).getString("token"));
        assertTrue(app().getSharedPreferences("PrefAccount", Context.MODE_PRIVATE).getBoolean("istokensend", false));

        stopActivity();
        resetSingletons();
        start(true);
        // The token survives the restart because the stub keeps it in the "FirebaseInstanceId"
        // preferences.
        assertEquals(token, CDataInfo.Inst().mFirebaseToken);
        // istokensend is already true, so the second start sends the page nothing.
        assertNull(js());
    }

    @Test
    public void pageAsksForToken() throws Exception {
        start(true);
        page(4, null);
        assertEquals(CDataInfo.Inst().mFirebaseToken, pageCall("CallJavaScriptAction", 4).getString("token"));
    }

    @Test
    public void messageShowsNotificationThatOpensMainActivity() {
        Bundle data = new Bundle();
        data.putString("title", "주문 알림");
        data.putString("message", "배달이 출발했습니다");
        // The service is created and onMessageReceived is called directly. The stub RemoteMessage
        // turns each bundle key into a data entry.
        Robolectric.buildService(CMyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("주문 알림", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("배달이 출발했습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The extra tells MainActivity it was opened from a notification.
        assertTrue(open.getBooleanExtra("isnotistart", false));
    }
}
