/*
 * Stand-in for Google Play's billing service as the host serves it, one that takes no payment: it
 * knows the products whose details JSON its constructor gets, owns nothing, cancels every buy (1)
 * and has nothing to consume (8).
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a fixed product catalogue keyed by each details JSON's productId; a details string
 * without one makes the constructor throw.
 */
public class InAppBillingStore extends IInAppBillingService.Stub
{
    private final Map<String, String> catalog = new LinkedHashMap<String, String>();

    public InAppBillingStore(String... detailsJson)
    {
        for (String json : detailsJson)
        {
            try
            {
                catalog.put(new JSONObject(json).getString("productId"), json);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(json, e);
            }
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            if (catalog.containsKey(sku))
                details.add(catalog.get(sku));
        Bundle out = response(0);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Bundle out = response(0);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        // Play answers 0 with a BUY_INTENT; here every buy answers 1 with no intent.
        return response(1);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return 8;
    }

    private static Bundle response(int code)
    {
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", code);
        return out;
    }
}
