/*
 * Drives the engine's on-screen keyboard dialog through the player. Showing it opens the dialog.
 * Each edit and each way of closing reports the text, a command and a back flag to the player.
 * Setting and hiding act on the open dialog.
 */
package com.valvirio.mevius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeviusSoftInputDialogTest {

    /**
     * This is a field initialiser, so every test launches its own activity.
     */
    private final MeviusUnityPlayer player = (MeviusUnityPlayer) Host.launch().mUnityPlayer;

    private void assertReported(String str, int command, boolean isBack) {
        assertEquals(str, player.softInputStr);
        assertEquals(command, player.softInputCommand);
        assertEquals(isBack, player.softInputIsBack);
    }

    @Test
    public void engineOpensTheKeyboardAndHearsEachEditThenTheAnswer() {
        // showSoftInput posts its work to the main looper, so idle must run before the dialog
        // exists.
        player.showSoftInput(" Alice", 7, true, false, false, false, "name");
        shadowOf(Looper.getMainLooper()).idle();
        MeviusSoftInputDialog dialog = (MeviusSoftInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(0x3F050001);
        assertEquals(" Alice", text.getText().toString());
        assertEquals("name", text.getHint().toString());
        // Keyboard type 7 with the first flag true is expected to give the email variation plus
        // auto-correct.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, text.getInputType());

        text.append("@x ");
        // Each edit reports the untrimmed text with dontHide. The button and the done action
        // report trimmed text with hide, and only back sets the back flag.
        assertReported(" Alice@x ", MeviusUnityPlayer.kbCommand.dontHide, false);
        dialog.findViewById(0x3F050002).performClick();
        assertReported("Alice@x", MeviusUnityPlayer.kbCommand.hide, false);
        dialog.onBackPressed();
        assertReported("Alice@x", MeviusUnityPlayer.kbCommand.hide, true);
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertReported("Alice@x", MeviusUnityPlayer.kbCommand.hide, false);

        player.setSoftInputStr("Bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", text.getText().toString());
        // Setting the text puts the cursor after it, so "Bob" leaves it at 3.
        assertEquals(3, text.getSelectionStart());

        player.windowFocusChanged(true);
        // Regaining window focus reports hide with a null string.
        assertReported(null, MeviusUnityPlayer.kbCommand.hide, false);

        player.hideSoftInput();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordInputIsMaskedWhateverTheKeyboard() {
        for (int inputType : new int[] { 3, 4 }) {
            // Types 3 and 4, with the fifth argument true, must both mask the text.
            player.showSoftInput("secret", inputType, false, false, true, false, "");
            shadowOf(Looper.getMainLooper()).idle();
            EditText text = ShadowDialog.getLatestDialog().findViewById(0x3F050001);
            assertTrue(text.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }
}
