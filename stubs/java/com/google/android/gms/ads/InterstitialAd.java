/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: serves a blank full-screen ad. Load
 * answers are posted to the main looper; a shown ad opens and then closes, both posted there too.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id)
    {
        mAdUnitId = id;
    }

    public void setAdListener(AdListener listener)
    {
        mListener = listener;
    }

    /** Fails with code 1 (invalid request) when no ad unit id is set, else loads the blank ad. */
    public void loadAd(AdRequest request)
    {
        mMain.post(new Runnable()
        {
            @Override
            public void run()
            {
                mLoaded = mAdUnitId != null && !mAdUnitId.isEmpty();
                if (mListener == null)
                    return;
                if (mLoaded)
                    mListener.onAdLoaded();
                else
                    mListener.onAdFailedToLoad(1);
            }
        });
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        if (!mLoaded)
            return;
        mLoaded = false;
        mMain.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListener != null)
                    mListener.onAdOpened();
            }
        });
        mMain.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListener != null)
                    mListener.onAdClosed();
            }
        });
    }
}
