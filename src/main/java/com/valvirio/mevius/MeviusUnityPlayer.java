/*
 * Extends the Unity player so that its soft keyboard calls open, update and close a
 * MeviusSoftInputDialog on the UI thread. It keeps one dialog reference, and later calls act on
 * that reference.
 */
package com.valvirio.mevius;

import android.app.Activity;
import android.content.ContextWrapper;

import com.unity3d.player.UnityPlayer;

public class MeviusUnityPlayer extends UnityPlayer
{
    // CONSTANT
    public static final class kbCommand {
        /**
         * Command values passed to reportSoftInputStr: dontHide keeps the dialog open, and hide
         * asks for it to close.
         */
        public static final int dontHide = 0;
    	public static final int hide = 1;
    }
    private MeviusSoftInputDialog mSoftInputDialog;
    private ContextWrapper mContext;

    public MeviusUnityPlayer(ContextWrapper contextwrapper)
    {
    	super(contextwrapper);
    	mContext = contextwrapper;
    }

    // From UnityPlayer

    @Override
    protected void reportSoftInputStr(final String str, final int command, boolean isBack)
    {
        super.reportSoftInputStr(str, command, isBack);
    }

    @Override
    protected void setSoftInputStr(final String str)
    {
    	runOnUiThread(new Runnable()
        {
            public void run()
            {
              if (mSoftInputDialog != null && str != null)
                  mSoftInputDialog.setSoftInputStr(str);
            }
        });
    }

    @Override
    protected void showSoftInput(final String str, final int inputType, final boolean autoCorrect, final boolean multiline, final boolean passwordInput,
        boolean dummy, final String placeholder)
    {

    	runOnUiThread(new Runnable()
        {
            public void run()
            {
        	  // Builds a new dialog on every call, dismissing the one still showing.
        	  if (mSoftInputDialog != null)
        	      mSoftInputDialog.dismiss();
        	  // The player passes itself so the dialog can report text back to it.
        	  mSoftInputDialog = new MeviusSoftInputDialog(mContext, MeviusUnityPlayer.this,
                  str, inputType, autoCorrect, multiline, passwordInput, placeholder);
              mSoftInputDialog.show();
            }
        });
    }

    @Override
    protected void hideSoftInput()
    {
		runOnUiThread(new Runnable()
        {
            public void run()
            {
        	    if (mSoftInputDialog != null)
        	    {
        	    	mSoftInputDialog.dismiss();
        	    	// Clearing the reference makes later setSoftInputStr calls do nothing until
        	    	// the next showSoftInput.
        	    	mSoftInputDialog = null;
                }
            }
        });
    }

	@Override
	public void windowFocusChanged(boolean hasFocus) {
        // When the game window regains focus while a dialog reference is still held, a hide with
        // null text is reported before the player handles the focus change.
        if (hasFocus && mSoftInputDialog != null) {
            reportSoftInputStr(null, kbCommand.hide, false);
        }
        super.windowFocusChanged(hasFocus);
    }

    void runOnUiThread(Runnable runnable)
    {
        // Posts only when the context is an Activity; for any other context the runnable is not
        // run.
        if (mContext instanceof Activity)
            ((Activity)mContext).runOnUiThread(runnable);
    }

}
