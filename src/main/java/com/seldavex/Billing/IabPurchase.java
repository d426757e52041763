/*
 * One purchase as the billing service reports it: the purchase JSON (orderId, productId,
 * purchaseToken) and its signature. A failed buy still hands a purchase to its listener,
 * made from the asked SKU with empty strings for the rest.
 */
package com.seldavex.Billing;

import org.json.JSONException;
import org.json.JSONObject;

public class IabPurchase
{
	String	mOrderId;
	String	mSku;
	String	mToken;
	String	mPurchaseData;
	String	mSignature;
	
	public IabPurchase( String purchaseData, String signature ) throws JSONException
	{
		JSONObject o 	= new JSONObject( purchaseData );
		mOrderId		= o.optString( "orderId" );
		mSku			= o.optString( "productId" );
		mToken			= o.optString( "purchaseToken" );
		mPurchaseData	= purchaseData;
		mSignature		= signature;
	}
	
	// For a buy that failed: only the asked SKU is known.
	IabPurchase( String sku )
	{
		mOrderId		= "";
		mSku			= sku;
		mToken			= "";
		mPurchaseData	= "";
		mSignature		= "";
	}
	
	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getPurchaseData() { return mPurchaseData; }
	public String getSignature() { return mSignature; }
}
