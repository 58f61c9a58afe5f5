/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not
 * served by any registry. It renders nothing: it is a plain FrameLayout with only the members
 * that the project calls, and it keeps what the activity hands it so that a host can see it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    private final Bundle mSettings = new Bundle();

    public boolean paused;
    public boolean quit;
    public InputEvent lastEvent;

    // What the game last received from the soft keyboard.
    public String softInputStr;
    public int softInputCommand = -1;
    public boolean softInputIsBack;

    public UnityPlayer(ContextWrapper contextwrapper)
    {
        super(contextwrapper);
        if (contextwrapper instanceof Activity)
            currentActivity = (Activity) contextwrapper;
    }

    public Bundle getSettings() { return mSettings; }

    /**
     * Unity pauses the engine here; this stub only sets a flag, as resume and quit do.
     */
    public void pause() { paused = true; }

    public void resume() { paused = false; }

    public void quit() { quit = true; }

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}

    /**
     * Unity hands the event to the engine; this stub only stores it.
     */
    public boolean injectEvent(InputEvent event)
    {
        lastEvent = event;
        return true;
    }

    protected void reportSoftInputStr(String str, int command, boolean isBack)
    {
        softInputStr = str;
        softInputCommand = command;
        softInputIsBack = isBack;
    }

    protected void setSoftInputStr(String str) {}

    protected void showSoftInput(String str, int inputType, boolean autoCorrect, boolean multiline, boolean passwordInput,
        boolean dummy, String placeholder) {}

    protected void hideSoftInput() {}
}
