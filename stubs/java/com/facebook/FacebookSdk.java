/*
 * Stand-in for the Facebook SDK's FacebookSdk: holds the application id and name and whether the
 * SDK was initialized.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk
{
    private static boolean sInitialized;
    private static String sApplicationId;
    private static String sApplicationName;

    public static void sdkInitialize(Context context)
    {
        sInitialized = true;
    }

    public static boolean isInitialized()
    {
        return sInitialized;
    }

    public static void setApplicationId(String applicationId)
    {
        sApplicationId = applicationId;
    }

    public static String getApplicationId()
    {
        return sApplicationId;
    }

    public static void setApplicationName(String applicationName)
    {
        sApplicationName = applicationName;
    }
}
