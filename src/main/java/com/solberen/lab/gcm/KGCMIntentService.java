package com.solberen.lab.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class KGCMIntentService extends GCMBaseIntentService 
{

    private static final String TAG = "KGCMIntentService";

    public KGCMIntentService() 
    {
        // The sender id is read when the service is constructed, so it must be set before GCM
        // starts this service.
        super(KCommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // hand the registration id to the adapter
        KOLAdapter.getInstance().setRegId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) 
    {
        Log.i(TAG, "Received message. Extras: " + intent.getExtras());
        // The notification text comes from the "body" extra; GCM hands the "id" extra over as a
        // string, and without it every message uses nid 0 and replaces the previous one.
        String message = intent.getStringExtra("body");
        String id = intent.getStringExtra("id");
        int nid = id == null ? 0 : Integer.parseInt(id);
        // All extras are forwarded, so a "sound" or "tid" extra in the push reaches the
        // notification and the activity it opens.
        KCommonUtilities.generateNotification(context, message, intent.getExtras(), nid);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

}
