/*
 * One product's details as the billing service lists them (an entry of DETAILS_LIST); the
 * inventory keeps them by SKU.
 */
package com.seldavex.Billing;

import org.json.JSONException;
import org.json.JSONObject;

public class IabSkuDetails
{
	String	mSku;
	
	public IabSkuDetails( String json ) throws JSONException
	{
		JSONObject o = new JSONObject( json );
		mSku = o.optString( "productId" );
	}
	
	public String getSku() { return mSku; }
}
