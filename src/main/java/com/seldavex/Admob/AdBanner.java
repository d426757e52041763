/*
 * Manages one AdMob banner view inside a RelativeLayout and reports its events to native code.
 * setSettings records the layout mode, position and unit id, posts CreateBanner to the handler
 * thread, and when auto-managed starts a timer that requests an ad every 30 seconds while none is
 * loaded. CreateBanner replaces any earlier view, positions it, requests an ad and attaches the
 * shared listener, whose callbacks set mIsLoaded and call the native Notify methods. show and hide
 * set mRunMode at once and post the view work to the handler thread.
 */
package com.seldavex.Admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdBanner extends AdwareBase {

    protected AdListener mAdListener;
    protected AdView mAdView;
    protected RelativeLayout mLayout;
    protected Activity mParentAct;
    protected Context mContext;
    protected Handler mHandler;
    protected boolean mAutoManage;
    protected Timer mloadTimer;

    /**
     * Set true only in onAdLoaded and cleared on open, on failure and on every new request; the
     * timer reads it to decide whether to load.
     */
    protected boolean mIsLoaded;
    protected CAdParams mParams, mLastParams;

    public AdBanner(RelativeLayout ly, Activity act) {
        Log.w("mylog", "AdBanner...");
        mLayout = ly;
        mContext = act.getApplicationContext();
        mAdView = null;
        mParentAct = act;
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, and every posted view change runs there.
        mHandler = new Handler();
        mAutoManage = true;

        mIsLoaded = false;

        mParams = new CAdParams();
        mLastParams = new CAdParams();
        Init();

        final AdBanner banner = this;
        mAdListener = new AdListener() {
            @Override
            public void onAdOpened() {
                // Opening the overlay detaches the banner and clears the flag, so with auto-manage
                // on, the next timer tick requests a fresh ad.
                if (mAdView != null)
                    mLayout.removeView(mAdView);
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.w("AdView", "AdOpened");
                NotifyOpened();
                mIsLoaded = false;
            }
            @Override
            public void onAdClosed() {
                // hide posts a later releaseAD; with auto-manage the view is also released right
                // now and a new ad requested without waiting for the timer.
                banner.hide();
                if (mAutoManage) {
                    if (mAdView != null) {
                        releaseAD();
                        requestNewBanner();
                    }
                }
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.w("AdView", "AdClosed");
                NotifyClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner and clears the flag, so an auto-managed banner
                // retries on the next 30-second tick.
                banner.hide();
                // Code to be executed when an ad request fails.
                Log.w("AdView", "AdFailedToLoad:"+errorCode);
                mIsLoaded = false;
                NotifyFailedLoad(errorCode, "");
            }
            @Override
            public void onAdLoaded() {
                Log.w("AdView", "AdLoaded");

                // Code to be executed when an ad finishes loading.
                if (banner.mRunMode == RunMode.RMShow) {
                    if (banner.mInterstitialAd != null)
                        banner.mInterstitialAd.show();
                    Log.w("mylog", "InterstitialAd show()");
                }
                mIsLoaded = true;
                NotifyLoaded();
            }
        };


    }

    /**
     * The values are stored before the post so that CreateBanner reads them; with bAutoManage true
     * the first load check comes 1 s later, and with false any running timer stops and loading is
     * left to the caller.
     */
    public void setSettings(int modes, float x, float y, String strUnitID, boolean bAutoManage) {
        Log.w("mylog", "AdBanner::setSettings modes: "+modes+ " UnitID: "+strUnitID);

        mParams.mModes = modes;
        mParams.mX = x;
        mParams.mY = y;
        mParams.mUnitId = strUnitID;
        mAutoManage = bAutoManage;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CreateBanner();
            }
        });

        if (mAutoManage)
            startLoad();
        else if (mloadTimer != null)
            mloadTimer.cancel();

    }

    protected void startLoad() {
        // Cancelling and purging the old timer keeps repeated setSettings calls from stacking
        // several retry loops.
        if (mloadTimer != null) {
            mloadTimer.cancel();
            mloadTimer.purge();
        }
        mloadTimer = new Timer();
        final AdBanner banner = this;
        TimerTask loadTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own background thread, so the check and the load
                // are posted back to the handler thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!banner.isLoaded())
                            banner.load();
                    }
                });
            }
        };
        // First run after 1000 ms, then every 30000 ms: checks at 1 s, 31 s, 61 s and so on.
        mloadTimer.schedule(loadTask, 1000, 30000);
    }

    /**
     * Pauses and detaches the view without destroying it, so show can resume and reattach the same
     * view later.
     */
    protected void releaseAD() {
        mRunMode = RunMode.RMHide;
        if (mAdView != null) {
            mAdView.pause();
            mLayout.removeView(mAdView);
        }
    }

    public void show() {
        Log.w("mylog", "AdBanner::show()");
        mRunMode = RunMode.RMShow;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.w("mylog", "Admob::show() - run");
                if (mAdView != null) {
                    Log.w("mylog", "Banner show()");
                    // Removing first avoids the IllegalStateException that addView throws for a
                    // child that already has a parent, so show can be called twice in a row.
                    mLayout.removeView(mAdView);
                    mAdView.resume();
                    mLayout.addView(mAdView);
                }

            }
        });
    }

    /**
     * The run mode changes at once, so isVisible reports false before the posted detach runs.
     */
    public void hide() {
        Log.w("mylog", "Admob::hide()");
        mRunMode = RunMode.RMHide;
        if (mAdView!=null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseAD();
                }
            });
        }
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public boolean isVisible() {
        return mRunMode != RunMode.RMHide;
    }

    public void load() {
        if (!isLoaded()) {
            final AdBanner banner = this;

            // The view is checked on the handler thread, where it is created; a load that runs
            // before CreateBanner has built a view does nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.w("mylog", "Admob::load()");
                    if (mAdView != null) {
                        Log.w("mylog", "Banner load()");
                        banner.requestNewBanner();
                    }
                }
            });

        }
    }

    protected void requestNewBanner() {
        Log.w("mylog", "AdBanner::requestNewBanner()");
        if (mAdView != null) {
            // Clearing the flag before the request keeps isLoaded false until onAdLoaded fires for
            // this request.
            mIsLoaded = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            if (adRequest != null)
                mAdView.loadAd(adRequest);
        }
    }

    protected void CreateBanner() {
        Log.w("mylog", "AdBanner::CreateBanner()");
        // Detaches and destroys any previous view before replacing it, so the layout holds at most
        // one banner.
        releaseAD();
        if (mAdView != null)
            mAdView.destroy();
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.BANNER);

        mAdView.setAdUnitId(mParams.mUnitId);

        Log.w("mylog", "CreateAD X:" + mParams.mX+" Y: " + mParams.mY+" Mode: " + mParams.mModes);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // transToParams turns the modes into rules on params; setX and setY then set the view's
        // position within the layout.
        transToParams(mParams.mModes, params);

        mAdView.setLayoutParams(params);
        mAdView.setX(mParams.mX);
        mAdView.setY(mParams.mY);

        Log.w("mylog", "UID = "+mParams.mUnitId);

        requestNewBanner();
        mAdView.setAdListener(mAdListener);
    }

    /**
     * Implemented in native code through JNI; Init runs from the constructor and the Notify
     * methods run from the listener callbacks.
     */
    public native void Init();
    public native void NotifyOpened();
    public native void NotifyClosed();
    public native void NotifyFailedLoad(int iErrCode, String strErr);
    public native void NotifyLoaded();
}
