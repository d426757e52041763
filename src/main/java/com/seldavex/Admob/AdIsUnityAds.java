/*
 * Adapts Unity Ads to the AdwareBase calls for one instance number and acts as its own SDK
 * listener. setSettings posts UnityAds.init on the main thread with the stored unit id, show and
 * hide post the SDK calls, and the SDK callbacks update mRunMode and mIsLoaded and report through
 * an AdIsListener tagged with the instance. Readiness comes from canShow in the fetch and hide
 * callbacks, not from a timer.
 */
package com.seldavex.Admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class AdIsUnityAds extends AdwareBase implements IUnityAdsListener {

    /**
     * Forwards events to native code; the SDK listener is this object itself.
     */
    protected AdIsListener mAdListener;
    protected Activity mParentAct;
    protected Context mContext;
    protected Handler mHandler;
    final AdIsUnityAds msAd;
    protected RelativeLayout mLayout;

    public AdIsUnityAds(RelativeLayout ly, Activity act,int cInstance) {
        Log.w("mylog", "AdIsUnityAds::AdIsUnityAds...cInstance: "+cInstance);

        mLayout = ly;
        mContext = act.getApplicationContext();
        mParentAct = act;
        mHandler =new Handler(act.getMainLooper());
        mAutoManage = true;

        mIsLoaded = false;

        mParams = new CAdParams();
        mAdListener = new AdIsListener();

        msAd = this;
        mAdListener.Init(cInstance);

    }

    public void setSettings(String strUnitID, boolean bAutoManage) {
        Log.w("mylog", "AdISUnityAds::setSettings modes:  UnitID: "+strUnitID);

        mParams.mUnitId = strUnitID;
        mAutoManage = bAutoManage;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UnityAds.init(msAd.mParentAct, msAd.mParams.mUnitId, msAd);
            }
        });

    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When canShow is false, nothing is shown and no event is reported.
                Log.w("mylog", "AdIsUnityAds::show() - CanShow:"+UnityAds.canShow());
                if (UnityAds.canShow())
                    UnityAds.show();
            }
        });
    }

    public void hide() {
        Log.w("mylog", "AdIsUnityAds::hide()");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UnityAds.hide();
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
        if (isLoaded()) {

        }
    }

    public void onShow() {
        mRunMode = RunMode.RMShow;
        Log.w("mylog", "AdIsUnityAds::onShow");
    }

    @Override
    public void onHide() {
        Log.w("mylog", "AdIsUnityAds::onHide");
        // Closing is reported first; if another ad is already ready, a load event follows at once,
        // so the native side sees NotifyClosed and then NotifyLoaded.
        mRunMode = RunMode.RMHide;
        mIsLoaded = false;
        msAd.mAdListener.NotifyClosed();
        if (UnityAds.canShow()) {
            mIsLoaded = true;
            msAd.mAdListener.NotifyLoaded();
        }

    }

    public void onVideoStarted() {
        // A started video uses up the ad, so isLoaded stays false until the next fetch or hide
        // finds one ready.
        mIsLoaded = false;
        Log.w("mylog", "AdIsUnityAds::onVideoStarted");
    }

    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        msAd.mAdListener.NotifyVideoFinish(skipped);
        Log.w("mylog", "AdIsUnityAds::onVideoCompleted rewardItemKey = "+rewardItemKey+" IsSkip = "+skipped);
    }

    public void onFetchCompleted() {
        // A completed fetch counts as loaded only when the SDK says an ad can be shown; otherwise
        // nothing is reported.
        if (UnityAds.canShow()) {
            mIsLoaded = true;
            msAd.mAdListener.NotifyLoaded();
        } else
            mIsLoaded = false;
        Log.w("mylog", "AdIsUnityAds::onFetchCompleted");
    }

    public void onFetchFailed() {
        mIsLoaded = false;
        // The callback carries no details, so code 0 and an empty message are reported.
        msAd.mAdListener.NotifyFailedLoad(0, "");
        Log.w("mylog", "AdIsUnityAds::onFetchFailed");

    }

}
