/*
 * Tests the game's in-app billing against the PlayStoreBilling service that Host binds. Each test
 * opens the store with two products plus an id the store lacks and waits for initialisation. It
 * then drives one billing call and polls that call's flag through Host.await before reading
 * results. Buy screens are answered by dispatching an activity result under the request code the
 * game used.
 */
package com.valvirio.mevius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBilling;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    private static final String TEST_PURCHASE = "{\"productId\":\"android.test.purchased\",\"purchaseToken\":\"t1\"}";

    private PlayStoreBilling store;
    private MeviusActivity activity;

    @Before
    public void openStore() throws Exception {
        store = Host.bindStore();
        store.addProduct("gem100", "100 gems", "A bag of gems", "$0.99", 990000, "USD");
        store.addProduct("gem500", "500 gems", "A chest of gems", "$3.99", 3990000, "USD");
        activity = Host.launch();
        // The product ids go in as one comma-separated string, and "missing" is not in the
        // catalogue.
        activity.initializeStore("gem100,gem500,missing", false);
        assertTrue(activity.isInitializingStore());
        Host.await(activity::isInitializingStore);
    }

    @Test
    public void opensTheStore() {
        assertTrue(activity.isBillingSupported());
    }

    @Test
    public void updatesProductDetailsForTheProductsTheStoreHolds() throws Exception {
        activity.updateSkuDetails();
        Host.await(activity::isUpdatingSkuDetails);
        // Only two details return because the store skips ids it lacks. They come back in the
        // order asked, so index 1 is gem500. price_amount_micros is the price times 1000000, so
        // 3.99 gives 3990000.
        assertEquals(2, activity.getSkuDetailCount());
        JSONObject detail = new JSONObject(activity.getSkuDetail(1));
        assertEquals("gem500", detail.getString("productId"));
        assertEquals("$3.99", detail.getString("price"));
        assertEquals(3990000, detail.getLong("price_amount_micros"));
    }

    private ShadowActivity.IntentSenderRequest buy(String sku) {
        activity.purchase(sku, "123e4567-e89b-12d3-a456-426614174000");
        assertTrue(activity.isPurchasing());
        // Waits until the purchase ends without a buy screen or the game has started one. A null
        // request then means no buy screen was shown.
        Host.await(() -> activity.isPurchasing() && shadowOf(activity).getLastIntentSenderRequest() == null);
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    private void answerBuyScreen(int resultCode, Intent data) {
        // Starts a gem100 purchase and feeds resultCode and data back under the request code the
        // game chose for its buy screen.
        shadowOf(activity).internalCallDispatchActivityResult(null, buy("gem100").requestCode, resultCode, data);
    }

    @Test
    public void buysThroughTheBuyScreen() {
        String data = "{\"productId\":\"gem100\",\"purchaseToken\":\"t2\"}";
        answerBuyScreen(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertFalse(activity.isPurchasing());
        // Response code 0 from the buy screen is expected as result 0, with the data and signature
        // passed on unchanged.
        assertEquals(0, activity.getPurchaseResult());
        assertEquals(data, activity.getPurchaseData());
        assertEquals("c2lnbmF0dXJl", activity.getPurchaseSignature());
    }

    @Test
    public void cancelledOrUnheldPurchasesFail() {
        assertEquals(null, buy("missing"));
        assertFalse(activity.isPurchasing());
        // The store answers 4 for a product it doesn't hold, yet the game is expected to report 6.
        assertEquals(6, activity.getPurchaseResult());

        answerBuyScreen(Activity.RESULT_CANCELED, null);
        // A cancelled buy screen with no data is expected to give 1.
        assertEquals(1, activity.getPurchaseResult());
    }

    @Test
    public void listsOwnedPurchasesWhoseSignatureHolds() throws Exception {
        store.addPurchase("android.test.purchased", TEST_PURCHASE, "");
        store.addPurchase("gem100", "{\"productId\":\"gem100\",\"purchaseToken\":\"t3\"}",
                Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        activity.getPurchases();
        Host.await(activity::isGettingPurchases);
        // Two purchases are held, but only the first, with the empty signature, is expected back.
        assertEquals(1, activity.getPurchaseDataCount());
        assertEquals(TEST_PURCHASE, activity.getPurchaseData(0));
        assertEquals("", activity.getPurchaseSignature(0));
    }

    @Test
    public void consumesOnlyAHeldPurchase() throws Exception {
        store.addPurchase("android.test.purchased", TEST_PURCHASE, "");
        activity.consume("t1");
        Host.await(activity::isConsuming);
        assertEquals(0, activity.getConsumeResult());

        activity.consume("t1");
        Host.await(activity::isConsuming);
        // The first consume removes t1 from the store, so the second gets the store's 8.
        assertEquals(8, activity.getConsumeResult());
    }
}
