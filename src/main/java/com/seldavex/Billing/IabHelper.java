/*
 * Talks to Google Play's in-app billing service, version 3. startSetup binds the service and checks
 * that it supports in-app items; queries and consumes run on a worker thread and answer their
 * listeners on the main thread; a buy starts the service's buy intent under BUY_REQUEST_CODE and
 * is answered when its result comes back through handleActivityResult. Every failure still hands
 * the buy and consume listeners a purchase, since InAppBilling reads its order ID and SKU.
 */
package com.seldavex.Billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * One instance serves one app: mService, set by startSetup, is read by every query, buy and
 * consume, and mBuyListener with mBuySku hold at most one buy waiting for its activity result.
 */
public class IabHelper
{
	/**
	 * Passed as the API version to every service call below.
	 */
	static final int		API_VERSION			= 3;
	/**
	 * handleActivityResult takes only results under this request code; the activity must hand its
	 * results on for a buy to be answered.
	 */
	static final int		BUY_REQUEST_CODE	= 10001;
	static final String		ITEM_TYPE_INAPP		= "inapp";
	
	// Response codes used here; IabEnums describes them all.
	static final int		RESULT_OK					= 0;
	static final int		RESULT_USER_CANCELED		= 1;
	/**
	 * Also given when setup has not produced a service, or when a service call throws
	 * RemoteException.
	 */
	static final int		RESULT_BILLING_UNAVAILABLE	= 3;
	/**
	 * Given for a buy intent that cannot be started, a buy result without usable data and purchase
	 * JSON that does not parse.
	 */
	static final int		RESULT_ERROR				= 6;
	
	Context					mContext;
	LogManager				mLogManager;
	/**
	 * Bound to the main looper, so the query and consume listeners run on the main thread
	 * whichever thread posts them.
	 */
	Handler					mHandler;
	/**
	 * Null until onServiceConnected gets a binder whose service sells in-app items; buyItemAsync
	 * and queryInventory check it for null.
	 */
	IInAppBillingService	mService;
	ServiceConnection		mServiceConn;
	
	// The buy waiting for its activity result.
	BuyItemFinishedListener	mBuyListener;
	/**
	 * Used only to build the placeholder purchase that a failed or canceled buy hands its
	 * listener.
	 */
	String					mBuySku;
	
	/**
	 * Code 0 means mService is ready; any other code leaves it null.
	 */
	public interface SetupFinishedListener
	{
		void onSetupFinished( IabResult result );
	}
	
	/**
	 * inv is the inventory passed to queryInventoryAsync, handed back even on failure with
	 * whatever was added before the failing step.
	 */
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished( IabResult result, IabInventory inv );
	}
	
	/**
	 * On success p is parsed from the result's purchase JSON; on any failure it holds only the
	 * asked SKU, with empty order ID, data and signature.
	 */
	public interface BuyItemFinishedListener
	{
		void onBuyItemFinished( IabResult result, IabPurchase p );
	}
	
	/**
	 * p is the purchase that was passed to consumeAsync.
	 */
	public interface ConsumeFinishedListener
	{
		void onConsumeFinished( IabResult result, IabPurchase p );
	}
	
	public IabHelper( Context ctx, LogManager logManager )
	{
		mContext 	= ctx;
		mLogManager = logManager;
		mHandler	= new Handler( Looper.getMainLooper() );
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	public void startSetup( final SetupFinishedListener listener )
	{
		// Binding is asynchronous, so the listener is answered from onServiceConnected unless
		// bindService already fails.
		mServiceConn = new ServiceConnection() {
			
			@Override
			public void onServiceConnected( ComponentName name, IBinder binder )
			{
				mService = IInAppBillingService.Stub.asInterface( binder );
				if( mService == null )
				{
					listener.onSetupFinished( new IabResult( RESULT_BILLING_UNAVAILABLE, "No billing service answered." ) );
					return;
				}
				
				int response;
				try {
					// A RemoteException here is treated like a service that answered 3.
					response = mService.isBillingSupported( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP );
				} catch( RemoteException e ) {
					response = RESULT_BILLING_UNAVAILABLE;
				}
				
				// For example, an answer of 3 clears mService and hands the listener code 3 with
				// "In-app items not supported.".
				if( response != RESULT_OK )
				{
					// No call is made on a service that does not sell in-app items.
					mService = null;
					listener.onSetupFinished( new IabResult( response, "In-app items not supported." ) );
					return;
				}
				listener.onSetupFinished( new IabResult( RESULT_OK, "Setup successful." ) );
			}
			
			@Override
			public void onServiceDisconnected( ComponentName name )
			{
				// mService is kept: its calls now throw RemoteException, which each caller reports.
				mLogManager.logWarn( "Billing service disconnected." );
			}
		};
		
		Intent intent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		// Naming the package makes the intent explicit, which binding a service needs on current
		// Android.
		intent.setPackage( "com.android.vending" );
		// bindService answers false when nothing matched the intent; the listener is then answered
		// at once, before startSetup returns.
		if( !mContext.bindService( intent, mServiceConn, Context.BIND_AUTO_CREATE ) )
			listener.onSetupFinished( new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing service could not be bound." ) );
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	public void queryInventoryAsync( final IabInventory inv, final QueryInventoryFinishedListener listener, final List<String> skus )
	{
		// Each query gets its own thread, so the service calls stay off the main thread; only the
		// listener call is posted back.
		new Thread( new Runnable() {
			
			@Override
			public void run()
			{
				final IabResult result = queryInventory( inv, skus );
				mHandler.post( new Runnable() {
					
					@Override
					public void run()
					{
						listener.onQueryInventoryFinished( result, inv );
					}
				});
			}
		}).start();
	}
	
	// Runs on the worker thread: fills inv with the owned purchases, then with the details of skus.
	IabResult queryInventory( IabInventory inv, List<String> skus )
	{
		if( mService == null )
			return new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing is not set up." );
		
		String packageName = mContext.getPackageName();
		try {
			// The null continuation token asks for the first batch of owned purchases; no later
			// batch is requested.
			Bundle owned = mService.getPurchases( API_VERSION, packageName, ITEM_TYPE_INAPP, null );
			int response = getResponseCode( owned );
			if( response != RESULT_OK )
				return new IabResult( response, "Querying owned purchases failed." );
			
			ArrayList<String> dataList 		= owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
			ArrayList<String> signatureList = owned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
			// The data and signature lists run in parallel, so entry i of each forms one purchase;
			// the inventory keys it by order ID, so a repeated ID replaces the earlier one.
			for( int i = 0; i < dataList.size(); i++ )
				inv.addPurchase( new IabPurchase( dataList.get( i ), signatureList.get( i ) ) );
			
			Bundle query = new Bundle();
			// skus is copied because a Bundle takes only an ArrayList here; a null list throws
			// NullPointerException.
			query.putStringArrayList( "ITEM_ID_LIST", new ArrayList<String>( skus ) );
			Bundle details = mService.getSkuDetails( API_VERSION, packageName, ITEM_TYPE_INAPP, query );
			response = getResponseCode( details );
			if( response != RESULT_OK )
				return new IabResult( response, "Querying product details failed." );
			
			// The service lists only SKUs it knows, so an unknown SKU simply gets no details entry
			// in inv.
			for( String json : details.getStringArrayList( "DETAILS_LIST" ) )
				inv.addSkuDetails( new IabSkuDetails( json ) );
		} catch( RemoteException e ) {
			return new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing service lost while querying." );
		} catch( JSONException e ) {
			// Thrown by IabPurchase or IabSkuDetails; entries already added stay in inv.
			return new IabResult( RESULT_ERROR, "Bad JSON from the billing service." );
		}
		return new IabResult( RESULT_OK, "Inventory queried." );
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	public void buyItemAsync( Activity act, String sku, BuyItemFinishedListener listener )
	{
		// Built first so that every failure path can hand the listener a purchase carrying the
		// asked SKU.
		IabPurchase failed = new IabPurchase( sku );
		if( mService == null )
		{
			listener.onBuyItemFinished( new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing is not set up." ), failed );
			return;
		}
		
		try {
			Bundle buy = mService.getBuyIntent( API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "" );
			// A bundle without RESPONSE_CODE counts as OK and goes on to the buy intent.
			int response = getResponseCode( buy );
			if( response != RESULT_OK )
			{
				mLogManager.logError( "Buy intent refused: " + IabEnums.getResponseDesc( response ) );
				listener.onBuyItemFinished( new IabResult( response, "Buy intent refused." ), failed );
				return;
			}
			
			PendingIntent buyIntent = buy.getParcelable( "BUY_INTENT" );
			// Recorded before the intent starts, because the result arrives later through
			// handleActivityResult; a new buy replaces any buy still waiting.
			mBuyListener 	= listener;
			mBuySku			= sku;
			act.startIntentSenderForResult( buyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0 );
		} catch( SendIntentException e ) {
			// No result will arrive for an intent that did not start, so the pending buy is
			// dropped.
			mBuyListener = null;
			listener.onBuyItemFinished( new IabResult( RESULT_ERROR, "Buy intent could not be started." ), failed );
		} catch( RemoteException e ) {
			// Only getBuyIntent can throw this, before the pending buy is recorded, so nothing
			// needs clearing.
			listener.onBuyItemFinished( new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing service lost while buying." ), failed );
		}
	}
	
	// Answers false for results that are not the pending buy's; a purchase JSON that does not parse
	// throws to the caller and leaves the buy unanswered.
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data ) throws JSONException
	{
		// A result under another request code, or one arriving when no buy is waiting, is left to
		// the caller.
		if( requestCode != BUY_REQUEST_CODE || mBuyListener == null )
			return false;
		
		BuyItemFinishedListener listener = mBuyListener;
		IabPurchase failed = new IabPurchase( mBuySku );
		// Cleared before the listener runs, so a listener that starts a new buy keeps it pending,
		// and a repeated result for this one is refused.
		mBuyListener = null;
		if( resultCode == Activity.RESULT_CANCELED )
		{
			listener.onBuyItemFinished( new IabResult( RESULT_USER_CANCELED, "Buy canceled." ), failed );
			return true;
		}
		if( data == null )
		{
			listener.onBuyItemFinished( new IabResult( RESULT_ERROR, "Buy result carried no data." ), failed );
			return true;
		}
		
		// getExtras may be null; getResponseCode then counts it as OK.
		int response = getResponseCode( data.getExtras() );
		String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
		String signature 	= data.getStringExtra( "INAPP_DATA_SIGNATURE" );
		// For example, RESULT_OK with response 0 but no purchase data fails with 6, while response
		// 7 is passed on as 7.
		if( resultCode != Activity.RESULT_OK || response != RESULT_OK || purchaseData == null )
		{
			if( response == RESULT_OK )
				response = RESULT_ERROR;
			listener.onBuyItemFinished( new IabResult( response, "Buy failed." ), failed );
			return true;
		}
		listener.onBuyItemFinished( new IabResult( RESULT_OK, "Success" ), new IabPurchase( purchaseData, signature ) );
		return true;
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	public void consumeAsync( final IabPurchase p, final ConsumeFinishedListener listener )
	{
		new Thread( new Runnable() {
			
			@Override
			public void run()
			{
				IabResult r;
				try {
					// The purchase's token identifies it to the service; a failed buy's
					// placeholder carries an empty token.
					int response = mService.consumePurchase( API_VERSION, mContext.getPackageName(), p.getToken() );
					if( response == RESULT_OK )
						r = new IabResult( RESULT_OK, "Consumed sku " + p.getSku() );
					else
						r = new IabResult( response, "Consume failed for sku " + p.getSku() );
				} catch( RemoteException e ) {
					r = new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing service lost while consuming sku " + p.getSku() );
				}
				
				final IabResult result = r;
				// Posted to the main thread like the query listener.
				mHandler.post( new Runnable() {
					
					@Override
					public void run()
					{
						listener.onConsumeFinished( result, p );
					}
				});
			}
		}).start();
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
	
	// RESPONSE_CODE of a service answer or a buy result; a missing one counts as OK.
	static int getResponseCode( Bundle b )
	{
		// A missing bundle, such as a buy result intent without extras, counts as OK.
		if( b == null )
			return RESULT_OK;
		return b.getInt( "RESPONSE_CODE", RESULT_OK );
	}
}
