// Stand-in for the GCM client library's GCMBaseIntentService: turns the GCM intents the receiver
// forwards into the app's callbacks and keeps the registration id, for running the plug-in without
// the real service.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        // A registration answer without an id is dropped here; the library calls onError,
        // onRecoverableError or onUnregistered.
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action) && regId != null) {
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Return false to stop registration being tried again. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
