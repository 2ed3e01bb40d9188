/*
 * Tracks the device's location and turns it into place text. StartGPS picks one provider,
 * subscribes this object to its updates and seeds mLocation with the last known fix.
 * onLocationChanged then keeps the fix current until StopGPS. The address and nearby-place lookups
 * read the stored fix through a Korean-locale geocoder. They return or post empty results when
 * there is no fix or the lookup fails. showSettingsAlert asks whether to open the system location
 * settings.
 */
package com.selrodex.choigoya;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.selrodex.choigoya.Event.CEventRegionName;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's location, its address and the names of the places around it.
 */
public class MyGPSInfo implements LocationListener
{
    public static final String  TAG                 = "Android_GPS";

    /**
     * An update comes at most once per 60,000 ms and only after a move of at least 10 metres.
     */
    private static final long   MIN_TIME_UPDATES    = 1000 * 60;
    private static final float  MIN_DISTANCE_UPDATES = 10;
    /**
     * Caps the geocoder results for nearby places; removing duplicates can leave fewer names.
     */
    private static final int    MAX_NEAR_PLACES     = 10;

    public static class SDPoint
    {
        public double latitude;
        public double longitude;
        public String address = "";
    }

    private Context             mContext;
    private LocationManager     mLocationManager;
    private Location            mLocation;

    public MyGPSInfo(Context context)
    {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * bGpsOnly: true listens on GPS alone; false takes GPS, else the network provider.
     */
    public void StartGPS(boolean bGpsOnly)
    {
        // Stays null when no usable provider is on; with bGpsOnly true and GPS off, the network
        // provider is never tried.
        String provider = null;
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            provider = LocationManager.GPS_PROVIDER;
        }
        else if (!bGpsOnly && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        if (provider == null)
        {
            // Nothing is requested, and mLocation keeps its earlier value, which may be null.
            return;
        }

        mLocationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
        // The cached fix gives callers a location right away; it is null when the provider has
        // none yet, and the next onLocationChanged replaces it.
        mLocation = mLocationManager.getLastKnownLocation(provider);
    }

    public void StopGPS()
    {
        // Unregisters this listener, so later fixes no longer update mLocation.
        mLocationManager.removeUpdates(this);
    }

    public boolean IsGetLocation()
    {
        return mLocation != null;
    }

    public double getLatitude()
    {
        // Returns 0 when there is no fix, which is also a valid coordinate, so check IsGetLocation
        // first.
        return (mLocation == null) ? 0 : mLocation.getLatitude();
    }

    public double getLongitude()
    {
        return (mLocation == null) ? 0 : mLocation.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        mLocation = location;
    }

    public void showSettingsAlert()
    {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS 설정")
                .setMessage("위치 정보를 사용할 수 없습니다. 설정에서 위치 서비스를 켜시겠습니까?")
                .setPositiveButton("설정", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the system screen for location sources; nothing here rechecks the
                        // providers when the user comes back.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public String GetAddressFromLocation()
    {
        List<Address> list = GetAddresses(1);
        if (list.isEmpty() || list.get(0).getAddressLine(0) == null)
        {
            return "";
        }
        return list.get(0).getAddressLine(0);
    }

    public void FindSearchNearFromLocation()
    {
        ArrayList<String> names = new ArrayList<>();
        for (Address address : GetAddresses(MAX_NEAR_PLACES))
        {
            String name = address.getFeatureName();
            // Skips null feature names and keeps the first of any duplicates in geocoder order:
            // names A, B, A, null give [A, B].
            if (name != null && !names.contains(name))
            {
                names.add(name);
            }
        }
        // Posted even when the list is empty, so subscribers also hear back when nothing was
        // found.
        EventBus.getDefault().post(new CEventRegionName(names));
    }

    private List<Address> GetAddresses(int maxResults)
    {
        if (mLocation == null)
        {
            return new ArrayList<>();
        }

        try
        {
            // Locale.KOREA asks for the address text in Korean.
            Geocoder geocoder = new Geocoder(mContext, Locale.KOREA);
            List<Address> list = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), maxResults);
            // A null from the geocoder becomes an empty list, so callers iterate without null
            // checks.
            return (list == null) ? new ArrayList<Address>() : list;
        }
        catch (IOException e)
        {
            Log.e(TAG, "Geocoder : " + e.toString());
            return new ArrayList<>();
        }
    }
}
