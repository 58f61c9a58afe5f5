/*
 * Stand-in for the PartyTrack attribution SDK (not served by any registry). It sends nothing: it
 * logs what it is handed.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track
{
    private static final String TAG = "PartyTrack";

    public static void start(Context context, int appId, String appKey)
    {
        // The real SDK sends tracking data; this stub only logs it.
        Log.i(TAG, "start " + context.getPackageName() + " app " + appId + " key " + appKey);
    }

    public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum)
    {
        Log.i(TAG, "payment " + itemName + " " + itemPrice + " " + itemPriceCurrency + " x" + itemNum);
    }
}
