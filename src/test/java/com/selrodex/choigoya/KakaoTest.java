/*
 * Checks sharing from the page. Request type 14 with a message sends a plain-text share to the
 * messaging app's package when that app is installed. Without the app, it shows a toast and starts
 * nothing.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KakaoTest extends AppTestBase {
    /**
     * The page's data: an array whose first object carries msg.
     */
    private static final String SHARE = "[{\"msg\":\"같이 주문해요\"}]";

    @Test
    public void shareGoesToKakaoTalkWithNameMessageAndLink() throws Exception {
        // Registered before start so resolveActivity finds a handler for the share.
        installActivity("com.kakao.talk", Intent.ACTION_SEND, "text/plain");
        start(true);
        page(14, SHARE);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.kakao.talk", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("같이 주문해요") && text.contains("최고야"));
        assertTrue(text, text.contains("https://app-server.example/childweb/choigoya_new/"));
    }

    @Test
    public void withoutKakaoTalkToastsAndStartsNothing() {
        start(true);
        page(14, SHARE);
        assertEquals("카카오톡이 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
        // Null here shows that no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
