/*
 * Wraps one private SharedPreferences file for string and boolean values. A read falls back to the
 * given default when the key is absent, and each put applies its own edit.
 */
package com.myliib.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SharedPreferences of one name.
 */
public class CPreference
{
    private SharedPreferences mPref;

    public CPreference(Context context, String name)
    {
        mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue)
    {
        return mPref.getString(key, defValue);
    }

    public boolean getValue(String key, boolean defValue)
    {
        return mPref.getBoolean(key, defValue);
    }

    public void put(String key, String value)
    {
        // apply returns before the write reaches disk, but a read made right after already sees
        // the new value.
        mPref.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value)
    {
        mPref.edit().putBoolean(key, value).apply();
    }
}
