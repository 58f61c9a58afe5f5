/*
 * Launches the game with the billing store bound, as a device would. It prints the content view's
 * class and its first child's class, whether the window is full screen, and the message of the
 * latest dialog.
 */
package com.valvirio.mevius;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launches the game screen under Robolectric and prints what it holds. */
@RunWith(RobolectricTestRunner.class)
public class MeviusStart {

    @Test
    public void start() {
        Host.bindStore();
        MeviusActivity activity = Host.launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("content: " + content.getClass().getName() + " holds " + content.getChildAt(0).getClass().getName());
        System.out.println("full screen: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
        // The cast and the message lookup throw if no AlertDialog with a message was shown, which
        // fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
