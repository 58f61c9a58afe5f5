/*
 * Stand-in for the Play Store's billing service, the host that InAppBilling binds for
 * "com.android.vending.billing.InAppBillingService.BIND" (the Play Store can't be had here). It
 * answers unpaid: it holds no purchase unless a test's own addPurchase gives it one, and its buy
 * screen's answer comes from whoever plays the user there, never from the store itself.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBilling extends IInAppBillingService.Stub
{
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    // The store's console: product id -> its details as JSON
    private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
    // Held purchases: purchase token -> product id, purchase data JSON and signature
    private final Map<String, String[]> mPurchases = new LinkedHashMap<String, String[]>();

    public PlayStoreBilling(Context context)
    {
        mContext = context;
    }

    public void addProduct(String productId, String title, String description, String price, long priceAmountMicros,
        String currencyCode) throws JSONException
    {
        mCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp").put("price", price)
            .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
            .put("title", title).put("description", description).toString());
    }

    public void addPurchase(String productId, String purchaseData, String signature) throws JSONException
    {
        mPurchases.put(new JSONObject(purchaseData).getString("purchaseToken"),
            new String[] { productId, purchaseData, signature });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            if (mCatalogue.containsKey(productId))
                details.add(mCatalogue.get(productId));
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle result = new Bundle();
        // This stub never answers 7 (item already owned) for a product it still holds, unlike the
        // Play Store.
        if (!mCatalogue.containsKey(sku))
        {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
            .putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", developerPayload);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen, 0));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Every held purchase comes back in one page, whatever the type or continuation token. The
        // answer never carries INAPP_CONTINUATION_TOKEN, unlike the Play Store, which lists only
        // the asked type and adds that token when more pages remain.
        for (String[] purchase : mPurchases.values())
        {
            items.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return mPurchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
