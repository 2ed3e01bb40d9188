package com.myliib.Util;

import android.app.Activity;
import android.app.Application;

/**
 * The application; it keeps the main activity once that is initialized.
 */
public class DefaultApplication extends Application
{
    private static DefaultApplication mInstance = null;

    public Activity mActivity = null;

    /**
     * Returns null until onCreate has run. mActivity stays null until Initialize is called.
     */
    public static DefaultApplication Inst()
    {
        return mInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
    }

    public void Initialize(Activity activity)
    {
        mActivity = activity;
    }
}
