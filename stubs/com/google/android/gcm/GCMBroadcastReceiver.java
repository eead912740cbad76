// Stand-in for the GCM client library's GCMBroadcastReceiver: hands every GCM broadcast to the
// app's intent service, for running the plug-in without the real service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the library's receiver, no wake lock is taken here.
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    /** Fully qualified name of the app's GCMBaseIntentService subclass. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
