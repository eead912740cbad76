/*
 * Receives GCM broadcasts and, through the GCM library, hands them by class name to
 * KGCMIntentService.
 */
package com.solberen.lab.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class KGCMReceiver extends GCMBroadcastReceiver 
{
    /**
     * Must match KGCMIntentService's full class name.
     */
    final String GCM_INTENT_SERVICE_CLASS_NAME = "com.solberen.lab.gcm.KGCMIntentService";
    
    public  KGCMReceiver()
    {
		Log.i("KKK", "Serverice Register!");
	}

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCM_INTENT_SERVICE_CLASS_NAME;
    }
}
