/*
 * Wraps one AdMob interstitial for a given instance number and reports its events to native code
 * through an AdIsListener tagged with that number. setSettings stores the unit id, posts
 * CreateISAd to the main-thread handler and, when auto-managed, starts a timer that every 30
 * seconds syncs mIsLoaded from the SDK and requests an ad if none is ready. show sets the run mode
 * and either displays a ready ad or requests one; onAdLoaded then displays it while the run mode
 * is still RMShow. mIsLoaded is shared by the listener callbacks, the timer task and load.
 */
package com.seldavex.Admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdIsAdmob extends AdwareBase {
    public static int GUIUPDATEIDENTIFIER = 0x101;
    protected AdListener mAdListener;
    protected InterstitialAd mInterstitialAd;
    protected Activity mParentAct;
    protected Context mContext;
    protected Handler mHandler;
    /**
     * Protected access reaches the whole package, so AdInterstitialAw.deleteAd can cancel this
     * timer when the entry is dropped.
     */
    protected Timer mloadTimer;

    final AdIsAdmob msAd;
    protected AdIsListener mAdObserver;
    protected RelativeLayout mLayout;

    public AdIsAdmob(RelativeLayout ly, Activity act, int cInstance) {
        Log.w("mylog", "AdIsAdmob...");
        mLayout = ly;
        mContext = act.getApplicationContext();
        mParentAct = act;
        // Bound to the main looper, so the handler does not depend on the constructing thread and
        // all posted ad calls run on the UI thread.
        mHandler = new Handler(act.getMainLooper());
        mAutoManage = true;

        mIsLoaded = false;

        mParams = new CAdParams();
        mLastParams = new CAdParams();
        msAd = this;

        mAdObserver = new AdIsListener();
        // Must come before any event, because each notification carries the instance number stored
        // here.
        mAdObserver.Init(cInstance);

        final AdIsAdmob admob = this;
        mAdListener = new AdListener() {
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.w("AdView", "AdOpened");
                mAdObserver.NotifyOpened();
                // An opened ad is used up, so the flag is cleared for the timer or load to request
                // another.
                mIsLoaded = false;
            }
            @Override
            public void onAdClosed() {
                admob.hide();
                // With auto-manage on, closing requests the next ad at once instead of waiting for
                // the timer.
                if (mAutoManage && mInterstitialAd != null) {
                    requestNewISAd();
                }
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.w("AdView", "AdClosed");
                mAdObserver.NotifyClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                admob.hide();
                // Code to be executed when an ad request fails.
                Log.w("AdView", "AdFailedToLoad:"+errorCode);
                mIsLoaded = false;
                mAdObserver.NotifyFailedLoad(errorCode, "");
            }
            @Override
            public void onAdLoaded() {
                Log.w("AdView", "AdLoaded");

                // Code to be executed when an ad finishes loading.
                if (admob.mRunMode == RunMode.RMShow) {
                    if (admob.mInterstitialAd != null)
                        admob.mInterstitialAd.show();
                    Log.w("mylog", "InterstitialAd show()");
                }
                mIsLoaded = true;
                mAdObserver.NotifyLoaded();
            }
        };


    }



    public void setSettings(String strUnitID, boolean bAutoManage) {
        Log.w("mylog", "AdIsAdmob::setSettings modes:  UnitID: "+strUnitID);

        mParams.mUnitId = strUnitID;
        mAutoManage = bAutoManage;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                msAd.CreateISAd();
            }
        });

        if (mAutoManage)
            startLoad();
        else if (mloadTimer != null)
            mloadTimer.cancel();

    }

    protected void startLoad() {
        if (mloadTimer != null) {
            mloadTimer.cancel();
            mloadTimer.purge();
        }
        mloadTimer = new Timer();
        final AdIsAdmob admob = this;
        TimerTask loadTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK's own ready state replaces the cached flag before the check, so
                        // an ad that is already ready is not requested again.
                        if (admob.mInterstitialAd != null) {
                            mIsLoaded = admob.mInterstitialAd.isLoaded();
                        }

                        if (!admob.isLoaded())
                            admob.load();
                    }
                });
            }
        };
        // First tick after 1 s, then every 30 s.
        mloadTimer.schedule(loadTask, 1000, 30000);
    }

    public void show() {
        Log.w("mylog", "AdIsAdmob::show()");
        mRunMode = RunMode.RMShow;
        final AdIsAdmob admob = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.w("mylog", "InterstitialAd show()");
                if (admob.mInterstitialAd.isLoaded())
                    admob.mInterstitialAd.show();
                else
                    admob.requestNewISAd();
            }
        });
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public boolean isVisible() {
        return mRunMode != RunMode.RMHide;
    }

    public void load() {
        if (!isLoaded()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.w("mylog", "InterstitialAd::load()");
                    if (msAd.mInterstitialAd != null) {
                        Log.w("mylog", "InterstitialAd load()");
                        msAd.requestNewISAd();
                        // The flag is re-read from the SDK right after the request rather than
                        // waiting for onAdLoaded.
                        mIsLoaded = msAd.mInterstitialAd.isLoaded();
                    }
                }
            });
        }
    }

    protected void requestNewISAd() {
        Log.w("mylog", "AdIsAdmob::requestNewISAd()");

        if (mInterstitialAd != null) {
            // Clearing first keeps isLoaded false until onAdLoaded reports this request.
            mIsLoaded = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            if (adRequest != null)
                mInterstitialAd.loadAd(adRequest);
        }
    }


    protected void CreateISAd() {
        Log.w("mylog", "AdIsAdmob::CreateISAd()");

        // Each call replaces the ad with a new one built on the activity and issues its first
        // request before the listener is attached.
        mInterstitialAd = new InterstitialAd(mParentAct);

        mInterstitialAd.setAdUnitId(mParams.mUnitId);

        requestNewISAd();
        mInterstitialAd.setAdListener(mAdListener);
    }

}
