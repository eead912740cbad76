/*
 * Stand-in for the Facebook SDK's sign-in session: no Facebook service is reached. One session at
 * a time is active; none until the plug-in opens one.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
