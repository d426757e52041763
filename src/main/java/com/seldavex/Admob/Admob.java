/*
 * Wraps one Google Mobile Ads banner or interstitial at a time and reports its lifecycle to native
 * code through the native Notify methods. setSettings stores the placement and unit id, posts
 * creation of the chosen ad to mHandler, and with auto-manage on starts a timer that keeps
 * requesting an ad while none is loaded. show and hide set mRunMode at once and do the view work
 * on the handler thread. One shared AdListener drives reloading, automatic interstitial display
 * and the mIsLoaded flag, so every method reads state that listener callbacks may change.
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
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class Admob{
    
	/**
	 * Replaced on each startLoad call; while it runs, the ad is re-requested every 30 seconds
	 * until one is loaded.
	 */
	protected Timer        	    mloadTimer ;
    protected AdView        	mAdView;
    
    protected Context          	mContext;
    protected AdListener       	mAdListener;
    
    /**
     * When true, a closed ad is requested again from onAdClosed and setSettings starts the reload
     * timer; when false, setSettings cancels any running timer.
     */
    protected boolean           mAutoManage;
    protected InterstitialAd    mInterstitialAd;
    protected RelativeLayout    mLayout ;
    protected Activity          mParentAct;
    
    protected CAdParams         mParams;
    protected CAdParams         mLastParams;
    
    protected AdBanner          mExAd ;
    protected AdInterstitialAw  mExIs ;
    
    /**
     * Cleared before each request and by open or failure callbacks, set by onAdLoaded, and for an
     * interstitial also copied from InterstitialAd.isLoaded by the timer and by load.
     */
    protected boolean           mIsLoaded;
    
    /**
     * Created in the constructor, so its posted work runs on the looper of the thread that built
     * this object; timer ticks post here rather than touching ad objects from the timer thread.
     */
    protected Handler           mHandler;

    
    protected enum RunMode{
    	RMShow,
        RMHide,
    };
    /**
     * Set to RMShow by show even before an ad has loaded, so a later onAdLoaded shows the
     * interstitial at once.
     */
    protected RunMode           mRunMode = RunMode.RMHide;
    
    /**
     * Placement and unit id from setSettings; mLastParams is constructed but its values are not
     * used in this class.
     */
    class CAdParams{
        public int mModes;
        public float mX;
        public float mY;
        public String mUnitId = new String("");
        
        AdType mAdType;
        
        public void Printf(CAdParams src){
            Log.w("mylog","===================================");
            Log.w("mylog","[ " + src.mModes + " ]");
            Log.w("mylog","[ " + src.mX + " ]");
            Log.w("mylog","[ " + src.mY + " ]");
            Log.w("mylog","[ " + src.mUnitId + " ]");
            Log.w("mylog","===================================");
        }
        /**
         * Copies mode, position and a new String of the unit id, but not mAdType.
         */
        public void CloneTo(CAdParams dst){
            Log.w("mylog","================CloneTo===================");
            Printf(this);
            Printf(dst);
     
            
            dst.mModes = this.mModes;
            dst.mX = this.mX;
            dst.mY = this.mY;
            dst.mUnitId = new String(this.mUnitId);
        }
        
        /**
         * Positions match within 0.001, so mX 10.0 against 10.0005 counts as equal while 10.0
         * against 10.01 does not; mAdType is not compared.
         */
        public boolean Compare(CAdParams another){
            Log.w("mylog","================Compare===================");
            Printf(this);
            Printf(another);
            if(this.mModes != another.mModes){
                Log.w("mylog","================Compare1===================");
                return false;
            }
            if(Math.abs(this.mX - another.mX) > 0.001f){
                Log.w("mylog","================Compare2===================");
                return false;
            }
            if(Math.abs(this.mY - another.mY) > 0.001f){
                Log.w("mylog","================Compare3===================");
                return false;
            }
            if (!this.mUnitId.equals(another.mUnitId)){
                Log.w("mylog","================Compare4===================");
                return false;
            }
            return true;
        }
        
    }
    /**
     * Bit flags that callers OR together into the modes value; transToParams tests each bit on its
     * own.
     */
    public enum AnchorMode{
        AMTop(0x00000001),
        AMLeft(0x00000002),
        AMRight(0x00000004),
        AMBottom(0x00000008),
        AMHCenter(0x00000010),
        AMVCenter(0x00000020);
        
        private int val;
        private AnchorMode(int value)
        { val = value; }
        public int value() {return val;};
    };
    public enum AdType{
        EM_Type_Banner ,
        EM_Type_InterstitialAd ,
    };
    public static int GUIUPDATEIDENTIFIER = 0x101;
   


    /**
     * Implemented in native code; the Notify methods forward listener events from the callbacks
     * below.
     */
    public native void Init();
    public native void NotifyClosed();
    public native void NotifyOpened();
    public native void NotifyLoaded();
    public native void NotifyFailedLoad(int errorCode ,String ext );
    
    
    /**
     * Only stores references and builds helpers; no ad object exists until setSettings runs its
     * posted creation.
     */
    public Admob(RelativeLayout ly,Activity act){
    	Log.w("mylog","Admob...");
        
        mLayout = ly;
    	mContext = act.getApplicationContext();
    	mAdView = null;
    	mParentAct = act ;
        
        mHandler = new Handler();
        mAutoManage = true;
        mIsLoaded = false;
        
        mParams = new CAdParams();
        mLastParams = new CAdParams();
        
        mExIs = new AdInterstitialAw(ly , act);
        mExAd = new AdBanner(ly , act);
        
    	// Runs before mAdListener is assigned, so nothing native may rely on listener events at
    	// this point.
    	Admob.this.Init();
        
        final Admob admob = this;
        mAdListener = new AdListener() {
    		// Taking the banner out of the layout on open means show must add it again; mIsLoaded
    		// is cleared so the timer or load will request a fresh ad.
    		@Override
    		public void onAdOpened() {
    			if(mAdView != null){
    				mLayout.removeView(mAdView);
    			}
    			Log.w("AdView","AdOpened");
    			
    			Admob.this.NotifyOpened();
    			mIsLoaded = false;
    		}
    		// hide runs first so mRunMode is RMHide before any new request, which keeps the next
    		// onAdLoaded from showing an interstitial unasked.
    		@Override
    		public void onAdClosed() {
    			admob.hide();
    			
                if(mAutoManage){
                    if(mAdView != null){
                        releaseAD();
                        requestNewBanner();
                    }
                    if (mInterstitialAd != null){
                        requestNewISAd();
                    }
                }
                
    			Log.w("AdView","AdClosed");
    			Admob.this.NotifyClosed();
    		}
    		// Resets to hidden so a failed request does not leave isVisible reporting true; the
    		// next timer tick retries because mIsLoaded is false.
    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			admob.hide();
    			
    			Log.w("AdView","AdFailedToLoad:" + errorCode);
    			Admob.this.mIsLoaded = false;
    			Admob.this.NotifyFailedLoad(errorCode,"");
    		}
    		// For an interstitial this is the point where a pending show() is honoured; a banner
    		// only becomes visible through show adding it to the layout.
    		@Override
    		public void onAdLoaded() {
    			Log.w("AdView","AdLoaded");
    			
    			if(admob.mRunMode == RunMode.RMShow){
                    if( admob.mInterstitialAd != null){
                        admob.mInterstitialAd.show();
                    }
                    Log.w("mylog","InterstitialAd show()");
                }
                Admob.this.mIsLoaded = true;
    			Admob.this.NotifyLoaded();
    			
    		}
            
    	};
    	
    }
    /**
     * Stores the settings at once but creates the ad later on the handler thread, so isLoaded and
     * load may run before the new ad exists.
     */
    public void setSettings(int modes, float x, float y, String strUnitID ,int iType,boolean bAutoManage){
        Log.w("mylog","setSettings modes: " + modes + " UnitID: " + strUnitID + " Type: " + iType );
        mParams.mModes = modes;
        mParams.mX = x;
        mParams.mY = y;
        mParams.mUnitId = strUnitID;
        mAutoManage = bAutoManage;
        
        // Any iType other than 0 selects an interstitial, for example 1 or -1.
        if(iType == 0){
            mParams.mAdType = AdType.EM_Type_Banner;
        }else{
            mParams.mAdType = AdType.EM_Type_InterstitialAd;
        }
        
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mParams.mAdType == AdType.EM_Type_Banner){
                    CreateBanner();
                }else if (mParams.mAdType == AdType.EM_Type_InterstitialAd){
                    CreateISAd();
                }
            }
        });
        
        // startLoad's first tick comes 1000 ms later, by which time the posted creation has
        // normally run on the handler thread.
        if(mAutoManage){
            startLoad();
        }else if(mloadTimer != null){
            mloadTimer.cancel();
        }
    }
    
    /**
     * Cancelling and purging the old timer first keeps repeated setSettings calls from leaving
     * several timers running.
     */
    protected void startLoad() {
        if(mloadTimer !=null){
            mloadTimer.cancel();
            mloadTimer.purge();
        }
        mloadTimer = new Timer();
        
        final Admob admob = this;
        TimerTask loadTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshing the flag from the interstitial first catches an ad that
                        // loaded without onAdLoaded updating it.
                        if(admob.mInterstitialAd != null){
                            admob.mIsLoaded = admob.mInterstitialAd.isLoaded();
                        }
                         if(!admob.isLoaded()){
                             admob.load();
                         }
                    }
                });
            }
        };
        
        // First check after 1000 ms, then every 30000 ms until the timer is cancelled.
        mloadTimer.schedule(loadTask, 1000 , 30000);
        
    }
    /**
     * Each set bit adds one RelativeLayout rule; for example modes 0x11, that is AMTop and
     * AMHCenter, gives ALIGN_PARENT_TOP and CENTER_HORIZONTAL.
     */
    protected void transToParams(int modes,RelativeLayout.LayoutParams params){
		if( (AnchorMode.AMTop.value()&modes) > 0)
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP );     
    	if((AnchorMode.AMBottom.value()&modes) > 0)
    		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    
    	if((AnchorMode.AMLeft.value()&modes) > 0)
    		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
    	if((AnchorMode.AMRight.value()&modes) > 0)
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   
    	if((AnchorMode.AMVCenter.value()&modes) > 0)
    		params.addRule(RelativeLayout.CENTER_VERTICAL);   
    	if((AnchorMode.AMHCenter.value()&modes) > 0)
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);					
	}
    /**
     * Pauses and detaches the banner but keeps the AdView, so show can resume it and add it back.
     */
    protected void releaseAD(){
    	mRunMode = RunMode.RMHide;
    	if(mAdView != null){
            mAdView.pause();
            mLayout.removeView(mAdView);
        }
    }
    
    /**
     * At most one of mAdView and mInterstitialAd is non-null after creation, because each create
     * method clears the other.
     */
    public void show(){
    	Log.w("mylog","Admob::show()");
        
    	mRunMode = RunMode.RMShow;
        final Admob admob = this;
        
        mHandler.post(new Runnable() {
			@Override
			public void run() {
                Log.w("mylog","Admob::show() - run");
				if(admob.mAdView != null){
				    Log.w("mylog","Banner show()");
					// Removing the banner first keeps addView from adding a view that already has a
					// parent.
					mLayout.removeView(mAdView);
					mAdView.resume();
					mLayout.addView(mAdView);
				}
                else if (admob.mInterstitialAd != null){
                    Log.w("mylog","InterstitialAd show()");
                    // An interstitial that is not ready yet is requested; since mRunMode is
                    // RMShow, onAdLoaded will show it when the load finishes.
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }else{
                        requestNewISAd();
                    }
                }
			}
        	
        });
    }
    
    /**
     * For an interstitial only the mode changes, which stops onAdLoaded from showing it.
     */
    public void hide(){
    	Log.w("mylog","Admob::hide()");
        
    	mRunMode = RunMode.RMHide;
    	if(mAdView != null){
	        mHandler.post(new Runnable() {
				@Override
				public void run() {
					releaseAD();
				}
	        });
    	}
    }
    
    public boolean isLoaded(){
    	return mIsLoaded;
    }
    public boolean isVisible(){
    	return mRunMode != RunMode.RMHide;
    }
    /**
     * Skips posting when mIsLoaded is already true, so repeated calls after a successful load do
     * nothing.
     */
    public void load(){
    	if(!isLoaded()){
            final Admob admob = this;
	        mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.w("mylog","Admob::load()");
                    if (admob.mAdView != null){
                        Log.w("mylog","Banner load()");
    					requestNewBanner();
                    }
                    else if (admob.mInterstitialAd != null){
                        Log.w("mylog","InterstitialAd load()");
                        requestNewISAd();
                        // Replaces the false set by requestNewISAd with the interstitial's own
                        // loaded state.
                        mIsLoaded = mInterstitialAd.isLoaded();
                    }
				}
	        });
    	}
    }
    
    protected void requestNewISAd(){
        Log.w("mylog","Admob::requestNewISAd()");
        if(mInterstitialAd != null){
            // Clearing the flag first makes isLoaded false until onAdLoaded confirms the new ad.
            mIsLoaded = false;
            
            AdRequest adRequest = new AdRequest.Builder().build();
            if(adRequest != null){
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }
    
    protected void requestNewBanner(){
        Log.w("mylog","Admob::requestNewBanner()");
        if(mAdView != null){
            mIsLoaded = false;
            
            AdRequest adRequest = new AdRequest.Builder().build();
            if(adRequest != null){
                mAdView.loadAd(adRequest);
            }
        }
    }
    
    protected void CreateISAd(){
        Log.w("mylog","Admob::CreateISAd()");
        
        // A banner set up earlier is released and destroyed, as CreateBanner does, so show and load
        // reach the interstitial.
        if(mAdView != null){
            releaseAD();
            mAdView.destroy();
            mAdView = null;
        }
        // Built from the activity rather than the application context, unlike the banner.
        mInterstitialAd = new InterstitialAd(mParentAct);
        mInterstitialAd.setAdUnitId(mParams.mUnitId);
        
        requestNewISAd();
        mInterstitialAd.setAdListener(mAdListener);
    }
    
    /**
     * Must run on the handler thread, as setSettings arranges, since it touches views in mLayout.
     */
    protected void CreateBanner(){
        Log.w("mylog","Admob::CreateBanner()");
        
        // Any earlier banner is paused, detached and destroyed before the field is replaced, and an
        // earlier interstitial is dropped, so show and load reach only the banner.
        releaseAD();
        if(mAdView != null){
            mAdView.destroy();
        }
        mInterstitialAd = null;
        // The new banner is not added to mLayout here; it appears only once show runs.
        mAdView = new AdView(mContext);
        
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(mParams.mUnitId);
        Log.w("mylog","CreateAD X:" + mParams.mX + " Y: " + mParams.mY + " Mode: " + mParams.mModes);
        
        // Wrap-content size with anchor rules from mModes; setX and setY below then apply the
        // stored coordinates to the view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        transToParams(mParams.mModes , params);
        mAdView.setLayoutParams(params);
        
        mAdView.setX(mParams.mX);
        mAdView.setY(mParams.mY);
        
        Log.w("mylog","UID = " + mParams.mUnitId);
        
        requestNewBanner();
        mAdView.setAdListener(mAdListener);
    }

	
}
