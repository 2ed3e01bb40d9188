/*
 * Runs the page's location requests through the app with the geocoder replaced by PlacesGeocoder,
 * whose answers each test sets. One test supplies a GPS fix and two places. It checks the
 * coordinates, the first address and the nearby names in the page's reply. The other turns
 * location off. It checks that the page still gets an empty reply and that the dialog's positive
 * button opens the location settings.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Config(shadows = LocationTest.PlacesGeocoder.class)
public class LocationTest extends AppTestBase {

    /** The geocoder's answers, as the test gives them. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static and shared by every test in the class, so a test that relies on it must clear it
         * first.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy of at most maxResults entries: with two places, a request for 1 gets
            // the first and a request for 10 gets both.
            return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
        }
    }

    private static Address place(String name, String line) {
        Address address = new Address(Locale.KOREA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        return address;
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void pageGetsLocationAddressAndNearPlaces() throws Exception {
        start(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        // Enabling GPS with a last known fix makes StartGPS choose GPS and read this location.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        PlacesGeocoder.places.clear();
        PlacesGeocoder.places.add(place("서울특별시청", "서울특별시 중구 세종대로 110"));
        PlacesGeocoder.places.add(place("덕수궁", "서울특별시 중구 세종대로 99"));

        // Request type 2 carries no data, and the reply comes back as CallJavaScriptAction with
        // the same type.
        page(2, null);
        JSONObject json = pageCall("CallJavaScriptAction", 2);
        assertEquals(37.5665, json.getDouble("gps_x"), 1e-9);
        assertEquals(126.978, json.getDouble("gps_y"), 1e-9);
        assertEquals("서울특별시 중구 세종대로 110", json.getString("address"));
        assertEquals(2, json.getInt("totCount"));
        // Items keep geocoder order, so index 1 holds the second place under the key "1".
        assertEquals("덕수궁", json.getJSONArray("items").getJSONObject(1).getString("1"));
    }

    @Test
    public void locationOffOffersSettingsAndPageStillHears() throws Exception {
        start(true);
        locationManager().setLocationEnabled(false);

        page(2, null);
        JSONObject json = pageCall("CallJavaScriptAction", 2);
        assertEquals("", json.getString("address"));
        assertEquals(0, json.getInt("totCount"));
        // The settings dialog is open at this point, and its positive button starts the settings
        // activity.
        click(YES);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
