/*
 * Stand-in for the Google Mobile Ads SDK's AdView: a plain solid placeholder of its ad size that
 * serves a blank ad. Load answers are posted to the main looper, as the real SDK answers later;
 * a click opens the ad, which closes at once. A destroyed view answers nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mListener;

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener == null)
                    return;
                mListener.onAdOpened();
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
        });
    }

    public void setAdSize(AdSize size)
    {
        mAdSize = size;
        requestLayout();
    }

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
                if (mListener == null)
                    return;
                if (mAdUnitId == null || mAdUnitId.isEmpty())
                    mListener.onAdFailedToLoad(1);
                else
                    mListener.onAdLoaded();
            }
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy()
    {
        mListener = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        if (mAdSize == null)
        {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(mAdSize.mWidth * density), Math.round(mAdSize.mHeight * density));
    }
}
