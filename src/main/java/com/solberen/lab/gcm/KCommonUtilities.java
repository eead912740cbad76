package com.solberen.lab.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.solberen.activity.BaseActivity;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.manager.KBNotificationMgr;

import java.util.Iterator;

import org.json.JSONObject;

public final class KCommonUtilities {

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.solberen.lab.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";
    
    static final String TAG = "KGCM";
    
    /**
     * Activity opened when a notification is tapped; KGCMMgr.setNotificationClass replaces it.
     */
    public static Class<?> NOTIFICATION_CLASS = BaseActivity.class; //This is a sample.

    public static String TID_KEY = "tid";
	
    public static String SERVER_URL ="http://gcm.example/";

    // Google project id
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    
    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
    public static void generateNotification(Context context, String message, Bundle bundle, int nid)
    {
    	generateNotification(context, message, 0, bundle, nid);
    }
    /**
     * delay is in seconds; for example, delay 5 sets the notification time 5000 ms ahead of now.
     */
    public static void generateNotification(Context context, String message, int delay, Bundle bundle, int nid) {
    	Log.i("notify_debug", "" + nid);
        // The icon and app name must exist as R.drawable.icon and R.string.app_name in the
        // activity's package.
        int icon = UnityTool.getResId("R.drawable.icon");
        long when = System.currentTimeMillis() + delay * 1000L;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(UnityTool.getResId("R.string.app_name"));
        Intent notificationIntent = new Intent(context, NOTIFICATION_CLASS);
        if(bundle != null)
        {
        	notificationIntent.putExtras(bundle);
        	// "default" in any case uses the system sound; any other value names a raw resource in
        	// this package.
        	String sound = bundle.getString("sound");
        	if (sound != null)
        	{
        		if(sound.toUpperCase().equals("DEFAULT"))
        		{
        			notification.defaults |= Notification.DEFAULT_SOUND;
        		}
        		else
        		{
        			String packageName = context.getPackageName();
        		    Uri path = Uri.parse("android.resource://" + packageName + "/raw/" + sound);
        			notification.sound = path;
        		}
        			
        	}
        }
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        
        // nid is used as the request code so that notifications with different ids keep separate
        // pending intents; posting an id again updates its pending intent's extras.
        PendingIntent intent =
                PendingIntent.getActivity(context, nid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting with an id already in use replaces that notification.
        notificationManager.notify(nid, notification);
    }
    
    public static void localPushFromUnity(String message, int delayInS, String parms, int nid)
    {
    	UnityTool.getActivity();
        Bundle bundle = null;
    	// parms is a JSON object; each value is stored as its string form, so numbers and nested
    	// objects become text.
    	if(parms != null && parms.length() > 0)
    	{
            JSONObject jObj;
			try {
				jObj = new JSONObject(parms);
				bundle = new Bundle();
		        String key = null;
		        for (Iterator<String> keys = jObj.keys();keys.hasNext();)
		        {
		        	key = keys.next();
		        	Object obj = jObj.get(key);
		        	bundle.putString(key, obj.toString() );
		        }

		        
			} catch (Exception e) {
				Log.e(TAG, "localPushFromUnity: parameters are not a JSON object", e);
			}

    	}
    	
    	KBNotificationMgr.getInstance().notify(message, delayInS, bundle, nid);
    }
    
    public static void Notify(String title, int id, String message, int time) {
		KBNotificationMgr.getInstance().notify(title, id, message, time);
	}

	public static void CancelNotification(String title, int id) {
		KBNotificationMgr.getInstance().cancelNotification(title, id);
	}

	public static void CancelAllNotification() {
		KBNotificationMgr.getInstance().clearAllNotification();
	}
}
