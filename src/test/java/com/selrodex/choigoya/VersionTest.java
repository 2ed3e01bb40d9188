/*
 * Tests of request 10, which answers CallGlobalJavaScriptAction with the app's infoVersion and the
 * store's storeVersion read from a local server page.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;

import com.myliib.Util.CVersionCheck;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class VersionTest extends AppTestBase {
    private final String storeUrl = CVersionCheck.sStoreDetailsUrl;
    private LocalServer store;

    @After
    public void restoreStore() {
        CVersionCheck.sStoreDetailsUrl = storeUrl;
        store.stop();
    }

    private JSONObject askVersion() throws Exception {
        start(true);
        page(10, null);
        // The store version is fetched before the reply, so the test waits for the page call.
        waitFor(() -> js().startsWith("CallGlobalJavaScriptAction(10,"));
        return pageCall("CallGlobalJavaScriptAction", 10);
    }

    @Test
    public void pageGetsAppAndStoreVersion() throws Exception {
        // The text inside the softwareVersion element is trimmed, so " 1.2.3 " gives "1.2.3".
        store = new LocalServer("<div class=\"x\" itemprop=\"softwareVersion\"> 1.2.3 </div>");
        CVersionCheck.sStoreDetailsUrl = store.url("/store/apps/details?id=");
        JSONObject json = askVersion();
        assertEquals("1.0", json.getString("infoVersion"));
        assertEquals("1.2.3", json.getString("storeVersion"));
    }

    @Test
    public void unreachableStoreGivesEmptyStoreVersion() throws Exception {
        store = new LocalServer("");
        CVersionCheck.sStoreDetailsUrl = store.url("/store/apps/details?id=");
        // Stopped before the request, so the fetch fails and storeVersion comes back empty.
        store.stop();
        JSONObject json = askVersion();
        assertEquals("1.0", json.getString("infoVersion"));
        assertEquals("", json.getString("storeVersion"));
    }
}
