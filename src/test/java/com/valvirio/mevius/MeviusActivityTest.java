/*
 * Checks the activity's own wiring under Robolectric. It must show the engine player full screen
 * and pass it key events and lifecycle steps. Its permission calls must take a comma-separated
 * list and report the granted ones as a bit mask.
 */
package com.valvirio.mevius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeviusActivityTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    @Test
    public void startsThePlayerFullScreenAndHandsItTheLifecycle() {
        ActivityController<MeviusActivity> controller = Robolectric.buildActivity(MeviusActivity.class).setup();
        MeviusActivity activity = controller.get();
        MeviusUnityPlayer player = (MeviusUnityPlayer) activity.mUnityPlayer;
        assertSame(player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, ShadowToast.shownToastCount());
        // Launch is expected to show a dialog but no toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        // dispatchKeyEvent must report the key handled and pass the same event object to the
        // player.
        assertSame(back, player.lastEvent);

        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        // Pausing and resuming toggle the player's paused flag, and destroying the activity must
        // make it quit.
        controller.pause().stop().destroy();
        assertTrue(player.quit);
    }

    @Test
    public void requestsPermissionsAndGivesOneBitPerGrant() {
        MeviusActivity activity = Host.launch();
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // Only RECORD_AUDIO is granted, so only it passes the check.
        assertTrue(activity.checkSelfAndroidPermission(RECORD_AUDIO));
        assertFalse(activity.checkSelfAndroidPermission(CAMERA));

        assertTrue(activity.requestAndroidPermissions(CAMERA + "," + RECORD_AUDIO));
        assertTrue(activity.isRequestingAndroidPermissions());
        // A second request while the first is pending is refused.
        assertFalse(activity.requestAndroidPermissions(CAMERA));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { CAMERA, RECORD_AUDIO }, request.requestedPermissions);

        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
        // Permission results come back under this dispatch key, which the platform uses for
        // requestPermissions.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, result);
        // Bit i stands for the i-th requested permission. CAMERA at 0 is denied and RECORD_AUDIO
        // at 1 is granted, so the result is 1 << 1 = 2.
        assertEquals(2, activity.getRequestAndroidPermissionsResult());
        assertFalse(activity.isRequestingAndroidPermissions());

        // A null list is refused.
        assertFalse(activity.requestAndroidPermissions(null));
    }
}
