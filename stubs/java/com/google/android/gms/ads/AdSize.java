/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: the standard banner, 320x50 dp.
 */
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    AdSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }
}
