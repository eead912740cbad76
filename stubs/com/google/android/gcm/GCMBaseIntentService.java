// Stand-in for the GCM client library's GCMBaseIntentService: turns the GCM intents the receiver
// forwards into the app's callbacks and keeps the registration id, for running the plug-in without
// the real service.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
            } else if (error != null) {
                // A busy service is worth another try when the app agrees.
                if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && senderIds != null && senderIds.length > 0
                        && onRecoverableError(context, error)) {
                    GCMRegistrar.register(context, senderIds);
                } else {
                    onError(context, error);
                }
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                Object total = intent.getExtras().get("total_deleted");
                int count = 0;
                try {
                    count = total == null ? 0 : Integer.parseInt(total.toString());
                } catch (NumberFormatException ignored) {
                }
                onDeletedMessages(context, count);
            } else {
                onMessage(context, intent);
            }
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
