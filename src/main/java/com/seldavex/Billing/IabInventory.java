/*
 * Known purchases by order ID and product details by SKU. The helper fills it on a worker thread
 * while the engine may read it, so both maps are synchronized.
 */
package com.seldavex.Billing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IabInventory
{
	Map<String, IabSkuDetails>	mSkuMap			= Collections.synchronizedMap( new HashMap<String, IabSkuDetails>() );
	Map<String, IabPurchase>	mPurchaseMap	= Collections.synchronizedMap( new HashMap<String, IabPurchase>() );
	
	public IabSkuDetails getSkuDetails( String sku ) { return mSkuMap.get( sku ); }
	public void addSkuDetails( IabSkuDetails d ) { mSkuMap.put( d.getSku(), d ); }
	
	public IabPurchase findPurchase( String orderId ) { return mPurchaseMap.get( orderId ); }
	public void addPurchase( IabPurchase p ) { mPurchaseMap.put( p.getOrderId(), p ); }
	public void removePurchase( String orderId ) { mPurchaseMap.remove( orderId ); }
	public void clearPurchase() { mPurchaseMap.clear(); }
}
