package com.evvivan.u3d.plugins.nativetools.notification;

import android.content.Intent;

/** Test double of the optional native-tools plug-in's class that takes notification intents. */
public class ResultActivity {
    public static Intent last;

    /**
     * Keeps only the latest intent; tests set last to null before they use it.
     */
    public static void process(Intent intent) {
        last = intent;
    }
}
