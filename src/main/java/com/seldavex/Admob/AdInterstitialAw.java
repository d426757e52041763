/*
 * Keeps interstitial ads in a map keyed by instance number and routes each per-instance call to
 * the ad stored under that number. createAd builds an AdMob ad for firmType 0 or a Unity Ads ad
 * for firmType 1, configures it and replaces any earlier entry. Calls for an unknown instance do
 * nothing, and the queries then return false.
 */
package com.seldavex.Admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class AdInterstitialAw extends AdwareBase {

    protected Map<Integer, AdwareBase> mAds;
    protected RelativeLayout mLayout;
    protected Activity mParentAct;
    protected Context mContext;
    protected Handler mHandler;

    public AdInterstitialAw(RelativeLayout ly, Activity act) {
        mLayout = ly;
        mContext = act.getApplicationContext();
        mParentAct = act;
        mAds = new HashMap<Integer, AdwareBase>();
        Init();
    }

    void createAd(String strUnitID, boolean bAutoManage, int firmType, int cInstance) {
        Log.w("mylog", "AdInterstitialAw CreateAD: UnitID - " + strUnitID+" FirmType: "+firmType+" cInstance: "+cInstance);

        // Any other firmType creates nothing and leaves an existing entry in place.
        if (firmType == 0){
            AdIsAdmob as = new AdIsAdmob(mLayout, mParentAct, cInstance);
            as.setSettings(strUnitID, bAutoManage);
            // An existing entry with the same instance number is deleted, then replaced in the map.
            deleteAd(cInstance);
            mAds.put(cInstance, as);
        } else if (firmType == 1) {
            AdIsUnityAds as = new AdIsUnityAds(mLayout, mParentAct, cInstance);
            as.setSettings(strUnitID, bAutoManage);
            deleteAd(cInstance);
            mAds.put(cInstance, as);
        }

    }

    /**
     * Only reconfigures an existing entry; an unknown instance is ignored rather than created.
     */
    public void setSettings(String strUnitID, boolean bAutoManage, int cInstance) {
        Log.w("mylog", "AdIntersitialAw: " + strUnitID);
        AdwareBase ab = mAds.get(cInstance);
        if (ab != null)
            ab.setSettings(strUnitID, bAutoManage);
    }

    /**
     * Drops the map entry and stops an AdMob ad's reload timer; the ad itself is not hidden here.
     */
    public void deleteAd(int cInstance) {
        // remove returns null for a missing key and instanceof is false for null, so deleting an
        // unknown instance does nothing.
        AdwareBase ab = mAds.remove(cInstance);
        if (ab instanceof AdIsAdmob && ((AdIsAdmob) ab).mloadTimer != null)
            ((AdIsAdmob) ab).mloadTimer.cancel();
    }

    public void show(int cInstance) {
        AdwareBase ab = mAds.get(cInstance);
        if (ab != null)
            ab.show();
    }

    public boolean isLoaded(int cInstance) {
        AdwareBase ab = mAds.get(cInstance);
        if (ab != null)
            return ab.isLoaded();
        return false;
    }

    public boolean isVisible(int cInstance) {
        AdwareBase ab = mAds.get(cInstance);
        if (ab != null)
            return ab.isVisible();
        return false;
    }

    public void load(int cInstance) {
        AdwareBase ab = mAds.get(cInstance);
        if (ab != null)
            ab.load();
    }

    /**
     * Native method implemented through JNI and called once from the constructor.
     */
    public native void Init();
}
