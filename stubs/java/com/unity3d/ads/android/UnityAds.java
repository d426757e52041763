/*
 * Stand-in for the Unity Ads SDK's UnityAds: serves a blank video ad. Fetches are posted to the
 * main looper and fail for an empty game id; a shown ad plays through at once.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds
{
    private static IUnityAdsListener sListener;
    private static String sGameId;
    private static boolean sReady;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener)
    {
        sListener = listener;
        sGameId = gameId;
        sReady = false;
        fetch();
    }

    private static void fetch()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                sReady = sGameId != null && !sGameId.isEmpty();
                if (sReady)
                    sListener.onFetchCompleted();
                else
                    sListener.onFetchFailed();
            }
        });
    }

    public static boolean canShow()
    {
        return sReady;
    }

    public static boolean show()
    {
        if (!sReady)
            return false;
        sReady = false;
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted("", false);
        sListener.onHide();
        fetch();
        return true;
    }

    /** The ad plays through within show(), so nothing is showing to hide. */
    public static boolean hide()
    {
        return false;
    }
}
