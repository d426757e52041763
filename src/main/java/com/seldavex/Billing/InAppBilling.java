/*
 * Bridges in-app billing to native code: construction starts IabHelper setup, and each
 * asynchronous helper callback ends in a call to a native method. An IabInventory holds known
 * purchases and SKU details; a successful query replaces it, a buy adds to it and a consume
 * removes from it, and each change is followed by UpdateInv so native code can re-read it through
 * getInventory. finishTransaction looks orders up in that inventory, so a query or buy must have
 * recorded them first.
 */
package com.seldavex.Billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InAppBilling 
{
	IabHelper 						mIabHelper;
	Activity 	 					mActivity;
	Map<String, IabPurchase>		mPurchasedMap;
	IabInventory    				mInventory;
	
	LogManager						mLogManager;
	
	public InAppBilling(Activity act)
	{
		// The native init() is called before any field set in this body, including mLogManager and
		// mIabHelper.
		init();
		mActivity 		= act;
		mPurchasedMap	= new HashMap<String, IabPurchase>();
		mInventory		= new IabInventory();
		mLogManager		= new LogManager();
		
		mLogManager.setTag("Billing");
		mLogManager.logDebug("Init Appbilling.... ");
		mIabHelper 		= new IabHelper( act.getApplicationContext(), mLogManager );
		// mSFListener is already built here, since Java runs field initialisers before the
		// constructor body.
		mIabHelper.startSetup( mSFListener );
		mIAB = this;
	}
	
	/**
	 * Always the same object as this; the listeners call UpdateInv through it.
	 */
	final InAppBilling mIAB;
	
	/////////////////////////////////////////////////////////////////////////////////////
    
	IabHelper.SetupFinishedListener 			mSFListener 			= new IabHelper.SetupFinishedListener() {
		
		@Override
		public void onSetupFinished( IabResult result ) 
		{
			if( result.isSuccess() )
				mLogManager.logDebug( "IabHelper Setup success" );
			else
				mLogManager.logDebug( "IabHelper Setup failed" );
			
			InAppBilling.this.onSetupFinished( result.getResponse(), result.getMessage() );
		}
	};
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	IabHelper.QueryInventoryFinishedListener 	mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, IabInventory inv) {

			mLogManager.logDebug(result.getMessage());
			if( result.isFailure() )
			{
				InAppBilling.this.onQueryInventoryFinished( result.getResponse(), result.getMessage() );
				return;
			}
			
			// On success the helper's inventory object replaces the one that was passed into the
			// query.
			mInventory = inv;
			
			// UpdateInv is called before onQueryInventoryFinished, so native code sees the new
			// inventory by the time it gets the result.
			mIAB.UpdateInv();
			
            mLogManager.logDebug(result.getMessage());
			InAppBilling.this.onQueryInventoryFinished( result.getResponse(), result.getMessage() );
		}
	};
	
	IabHelper.BuyItemFinishedListener 			mBuyItemListener 		= new IabHelper.BuyItemFinishedListener() {
		
		@Override
		public void onBuyItemFinished( IabResult result, IabPurchase p)
		{
			if( result.isSuccess() )
			{
				mLogManager.logDebug( "Bought the Item: " + p.getSku() + " OrderID: " + p.getOrderId());
				// The new purchase is recorded so finishTransaction can later find it by order ID.
				mInventory.addPurchase( p );
				mIAB.UpdateInv();
				onBuyItemResult( result.getResponse(), result.getMessage(), p.getOrderId(), p.getSku(), p.getPurchaseData(), p.getSignature() );
			}
			else
			{
				mLogManager.logDebug( "Buy the Item failed : " + result.toString() );
				onBuyItemResult( result.getResponse(), result.getMessage(), p.getOrderId(), p.getSku(), p.getPurchaseData(), p.getSignature() );
			}
		}
	}; 
	
	IabHelper.ConsumeFinishedListener 			mConsumeFinListener 	= new IabHelper.ConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished( IabResult result, IabPurchase p )
		{
			if( result.isSuccess() )
			{
				mLogManager.logDebug( "IabHelper::Consume Success, OrderID: " 
							 + p.getOrderId() + " Sku: " + p.getSku() );
				
				String 	strOrderID 		= p.getOrderId();
				// Removed only after a successful consume; on failure the purchase stays and
				// finishTransaction can be called for it again.
				mInventory.removePurchase( strOrderID );
				mIAB.UpdateInv();
			}
			else
			{
				mLogManager.logDebug( "IabHelper::Consume failed, Result: " + result + " OrderID: " + p.getOrderId() + " Sku: " + p.getSku() );
			}
			
			onTransFinished( result.getResponse(), result.getMessage(), p.getOrderId(), p.getSku() );
		}
	};
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	//InAppBilling callbacks
	protected native void init();
	protected native void UpdateInv();
	protected native void onSetupFinished(int responceCode, String message);
	protected native void onQueryInventoryFinished(int responceCode, String message);
	protected native void onBuyItemResult(int responceCode, String message, String strOrderID, String sku, String purchaseData, String signature);
	protected native void onTransFinished(int resultCode, String message, String strOrderID, String sku );
	
    /////////////////////////////////////////////////////////////////////////////////////

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		mLogManager.logDebug("handleActivityResult");
		try {
			// A JSONException from the helper is only printed; the method returns true regardless
			// of requestCode, so every activity result is reported as handled.
			mIabHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	public IabInventory getInventory()
	{
		return mInventory;
	}
	
	public void queryInventory( String[] moreSku )
	{
		//refresh mInventory
		mInventory.clearPurchase();
		List<String> skuList = Arrays.asList( moreSku );
		mIabHelper.queryInventoryAsync( mInventory, mQueryInventoryListener, skuList );
	}
	
	public IabSkuDetails querySkuDetail(  String strItemName ) 
	{
		// Reads only the cached inventory and starts no query, so it reflects the last successful
		// queryInventory.
		IabSkuDetails d = mInventory.getSkuDetails(strItemName);
		return d;
	}
	
	public void buyItem( String itemName )
	{
        // The result arrives later through mBuyItemListener, which reports to onBuyItemResult on
        // success and failure alike.
        mIabHelper.buyItemAsync( mActivity, itemName, mBuyItemListener );
	}
	
	//strOrderID - This InAppBilling::finishTransaction get OrderID from GOOGLEPlay And finish this transaction
	//bool		 - This Bool is want Consume immidate....
	public void finishTransaction( String strOrderID, boolean bIsConsume )
	{
		mLogManager.logDebug("InAppBilling::finishTransaction: " + strOrderID + " IsConsume: " + bIsConsume );
		IabPurchase p = mInventory.findPurchase( strOrderID );
		// An unknown order ID is reported through onTransFinished with code 6 and an empty order
		// ID and SKU, as no purchase exists to read them from.
		if( p == null )
		{
			mLogManager.logDebug("InAppBilling::finishTransaction - The OrderID: " + strOrderID + " is not exist" );
			IabResult r = new IabResult(6, "The OrderID: " + strOrderID + " is not exist");
			onTransFinished( r.getResponse(), r.getMessage(), "", "" );
			return;
		}
		
		if(bIsConsume == false)
		{
			mLogManager.logDebug("test...bool");
		}
		
		// Consuming finishes asynchronously through mConsumeFinListener, which drops the purchase
		// from the inventory on success.
		if( bIsConsume )
		{
			mLogManager.logDebug("InAppBilling::finishTransaction mIabHelper.consumeAsync");
			mIabHelper.consumeAsync( p, mConsumeFinListener );
		}
		else
		{
			mLogManager.logDebug("InAppBilling::finishTransaction ..");
			// Without consuming, success is reported at once and the purchase stays in the
			// inventory, so the same order can be finished again later.
			IabResult r = new IabResult(0, "Success");
			onTransFinished( r.getResponse(), r.getMessage(), p.getOrderId(), p.getSku() );
		}
	}
}
