/*
 * Stand-in for the Unity engine's player view: no engine runs here. It keeps the activity Unity
 * would run in and logs every message sent to the game under the tag "Unity", as
 * "<object>.<method>: <message>", which is how runs and tests see what the game receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private final Bundle settings = new Bundle();
    private boolean running;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String obj, String method, String message) {
        Log.i("Unity", obj + "." + method + ": " + message);
    }

    public Bundle getSettings() {
        return settings;
    }

    /**
     * Only marks the player running and ignores both arguments; Unity's player sets up its
     * rendering with them.
     */
    public void init(int glesMode, boolean trueColor8888) {
        running = true;
    }

    public View getView() {
        return this;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void quit() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return true;
    }
}
