/*
 * Stand-in for the Facebook SDK's AppEventsLogger: activating and deactivating the app only log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context)
    {
        Log.i(TAG, "activateApp " + FacebookSdk.getApplicationId());
    }

    public static void deactivateApp(Context context)
    {
        Log.i(TAG, "deactivateApp " + FacebookSdk.getApplicationId());
    }
}
