/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the ad events, each empty until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
