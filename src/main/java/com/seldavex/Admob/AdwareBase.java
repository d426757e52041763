/*
 * Holds the fields, placement helpers and visibility flags for an ad wrapper that has no ad
 * handling of its own. setSettings, show and load have empty bodies here, and hide only changes
 * the mode flag. isLoaded and isVisible answer from mIsLoaded and mRunMode, which nothing in this
 * class assigns except hide.
 */
package com.seldavex.Admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

public class AdwareBase{
	protected CAdParams         mParams;
    protected CAdParams         mLastParams;
    protected Activity          mParentAct;
    protected boolean           mAutoManage;
    protected InterstitialAd    mInterstitialAd;
    protected Timer        	    mloadTimer ;
    
    protected boolean           mIsLoaded;
    
    protected Handler           mHandler;

    /**
     * Same layout as the copy in Admob but without an ad type; CloneTo copies the unit id into a
     * new String.
     */
    class CAdParams{
        public int mModes;
        public float mX;
        public float mY;
        public String mUnitId = new String("");
        
        public void Printf(CAdParams src){
            Log.w("mylog","===================================");
            Log.w("mylog","[ " + src.mModes + " ]");
            Log.w("mylog","[ " + src.mX + " ]");
            Log.w("mylog","[ " + src.mY + " ]");
            Log.w("mylog","[ " + src.mUnitId + " ]");
            Log.w("mylog","===================================");
        }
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
         * Position fields match within 0.001; mode and unit id must match exactly, and the first
         * mismatch returns false after logging which check failed.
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
     * Each anchor is one bit, so 0x09 means AMTop together with AMBottom.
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
    protected enum RunMode{
        RMShow,
        RMHide,
    };
    protected RunMode           mRunMode = RunMode.RMHide;    
	/**
	 * Adds one RelativeLayout rule per set bit; 0x22, AMLeft with AMVCenter, gives
	 * ALIGN_PARENT_LEFT and CENTER_VERTICAL.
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
    
    /*
     初始化
     */
    public void setSettings(String strUnitID ,boolean bAutoManage){
    }
    
    /*
     显示
     */
    public void show(){
    }
    
    /*
    隐藏
    */
    public void hide(){
        // Only the flag changes, so isVisible returns false afterwards; no view is removed here.
        mRunMode = RunMode.RMHide;
        Log.w("AdView","AdwareBase hide()");
    }
    
    /*
    是否已经加载
    */    
    public boolean isLoaded(){
    	return mIsLoaded;
    }
    
    /*
    是否再加载或者显示出来
     */
    public boolean isVisible(){
    	// RMShow is the only other value, so this is true exactly when the mode is RMShow.
    	return mRunMode != RunMode.RMHide;
    }
	
    /*
     加载新广告	
    */
    public void load(){
    }
    
    
}
