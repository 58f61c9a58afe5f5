/*
 * Helpers shared by the Robolectric tests. bindStore must run before the activity binds for
 * billing, so that the bind reaches the returned PlayStoreBilling. await pumps the main looper so
 * that AsyncTask results posted there get delivered.
 */
package com.valvirio.mevius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part: binds the Play Store stand-in as a device would, and launches the game. */
final class Host {

    static PlayStoreBilling bindStore() {
        Application application = RuntimeEnvironment.getApplication();
        PlayStoreBilling store = new PlayStoreBilling(application);
        // Robolectric hands the store's binder to any bindService whose intent matches the one the
        // game builds with createIabServiceIntent(application, false).
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                ProductFlavorConfig.createIabServiceIntent(application, false),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    static MeviusActivity launch() {
        return Robolectric.buildActivity(MeviusActivity.class).setup().get();
    }

    /** Runs the main looper until busy turns false; AsyncTask work runs on its own threads. */
    static void await(BooleanSupplier busy) {
        // Waiting is limited to 10000 ms. The do-while idles the looper at least once even when
        // busy is already false, so a result posted just before the call is still delivered.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("still busy");
            Thread.yield();
        } while (busy.getAsBoolean());
    }
}
