/*
 * In-app billing, as Main joins it: against the start's unpaid store, a paid store written
 * here, and no store at all.
 */
package com.seldavex.Billing;

import static com.seldavex.Konstruct.MainStartTest.GEMS_SKU;
import static com.seldavex.Konstruct.MainStartTest.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingStore;
import com.seldavex.Konstruct.MainStartTest;
import com.seldavex.Nona.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest
{
    /** A store that takes payment: its buy intent opens, and it consumes what was bought. */
    static class PaidStore extends InAppBillingStore
    {
        /**
         * Tokens in the order consumePurchase got them.
         */
        final List<String> consumed = new ArrayList<String>();

        PaidStore()
        {
            super(MainStartTest.GEMS_DETAILS);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
        {
            // No RESPONSE_CODE is put in, which the helper reads as OK, so the buy goes on to
            // start this intent.
            Bundle out = new Bundle();
            out.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return out;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            consumed.add(purchaseToken);
            // 0 is OK, so the consume succeeds.
            return 0;
        }
    }

    /** Waits for the worker thread until the engine has count lines starting with prefix. */
    static List<String> await(String prefix, int count) throws InterruptedException
    {
        // Up to 500 rounds of 10 ms, about five seconds; idle runs the listener calls that the
        // helper posts to the main thread.
        for (int i = 0; i < 500 && engine(prefix).size() < count; i++)
        {
            Thread.sleep(10);
            MainStartTest.idle();
        }
        // The lines are returned even if count was not reached, so the caller's assertion shows
        // what arrived.
        return engine(prefix);
    }

    @Test
    public void queriesAndBuysAgainstTheUnpaidStore() throws Exception
    {
        InAppBilling iab = MainStartTest.launch().get().mIabilling;
        assertEquals(1, engine("InAppBilling.onSetupFinished(0, Setup successful.").size());

        // The unknown SKU gets no details from the store, so querySkuDetail answers null for it.
        iab.queryInventory(new String[] { GEMS_SKU, "unknown_sku" });
        assertEquals(1, await("InAppBilling.onQueryInventoryFinished(0, ", 1).size());
        List<String> lines = engine();
        // The inventory update line comes just before the query's finished line, which is last.
        assertEquals("InAppBilling.UpdateInv()", lines.get(lines.size() - 2));
        assertEquals(GEMS_SKU, iab.querySkuDetail(GEMS_SKU).getSku());
        assertNull(iab.querySkuDetail("unknown_sku"));

        iab.buyItem(GEMS_SKU);
        // The unpaid store refuses the buy intent with 1 (User Canceled), so the failed purchase
        // carries only the SKU.
        assertEquals(Arrays.asList("InAppBilling.onBuyItemResult(1, Buy intent refused. Result_String: User Canceled, , "
                + GEMS_SKU + ", , )"), engine("InAppBilling.onBuyItemResult("));

        iab.finishTransaction("GPA.unknown", true);
        // An order ID that is not in the inventory is refused with 6.
        assertEquals(Arrays.asList("InAppBilling.onTransFinished(6, The OrderID: GPA.unknown is not exist Result_String: Error, , )"),
                engine("InAppBilling.onTransFinished("));
    }

    @Test
    public void aPaidPurchaseIsRecordedKeptAndConsumed() throws Exception
    {
        PaidStore store = new PaidStore();
        Main main = MainStartTest.launch(store).get();
        InAppBilling iab = main.mIabilling;
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"" + GEMS_SKU + "\",\"purchaseToken\":\"tok1\"}";
        // Carries the keys handleActivityResult reads: response code, purchase JSON and signature.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", "sig1");

        // A canceled buy answers 1; another request's result is not the buy's.
        iab.buyItem(GEMS_SKU);
        int request = shadowOf(main).getLastIntentSenderRequest().requestCode;
        // The buy is started under the helper's BUY_REQUEST_CODE, 10001.
        assertEquals(10001, request);
        shadowOf(main).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        iab.buyItem(GEMS_SKU);
        // A result under another request code is not the buy's, so still only the cancel has
        // answered.
        shadowOf(main).callOnActivityResult(request + 1, Activity.RESULT_OK, paid);
        assertEquals(1, engine("InAppBilling.onBuyItemResult(").size());
        // The pending buy is answered now with the paid purchase.
        shadowOf(main).callOnActivityResult(request, Activity.RESULT_OK, paid);

        assertEquals(Arrays.asList("InAppBilling.onBuyItemResult(1, Buy canceled. Result_String: User Canceled, , "
                + GEMS_SKU + ", , )", "InAppBilling.onBuyItemResult(0, Success Result_String: OK, GPA.1, " + GEMS_SKU
                + ", " + json + ", sig1)"), engine("InAppBilling.onBuyItemResult("));
        assertNotNull(iab.getInventory().findPurchase("GPA.1"));

        // Without consuming, the purchase stays in the inventory and is answered at once.
        iab.finishTransaction("GPA.1", false);
        assertNotNull(iab.getInventory().findPurchase("GPA.1"));
        // Consuming runs on the helper's worker thread, so its answer is awaited.
        iab.finishTransaction("GPA.1", true);
        assertEquals(Arrays.asList("InAppBilling.onTransFinished(0, Success Result_String: OK, GPA.1, " + GEMS_SKU + ")",
                "InAppBilling.onTransFinished(0, Consumed sku " + GEMS_SKU + " Result_String: OK, GPA.1, " + GEMS_SKU + ")"),
                await("InAppBilling.onTransFinished(", 2));
        assertEquals(Arrays.asList("tok1"), store.consumed);
        // A consumed purchase is removed from the inventory.
        assertNull(iab.getInventory().findPurchase("GPA.1"));
    }

    @Test
    public void withoutAStoreSetupAndBuyingFailWithBillingUnavailable()
    {
        // Without a store no billing service answers, so setup ends with 3 and mService stays
        // null.
        InAppBilling iab = MainStartTest.launch(null).get().mIabilling;
        assertEquals(1, engine("InAppBilling.onSetupFinished(3, ").size());
        iab.buyItem(GEMS_SKU);
        // The buy then fails with 3 before any intent is asked for.
        assertEquals(1, engine("InAppBilling.onBuyItemResult(3, ").size());
    }
}
