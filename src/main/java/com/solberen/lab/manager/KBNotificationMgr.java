package com.solberen.lab.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Lazily created singleton that schedules local notifications through AlarmManager and remembers
 * each PendingIntent by its id so the receiver can tell whether it was cancelled.
 */
public class KBNotificationMgr {
	
	private static KBNotificationMgr _instance;
	/**
	 * Keyed by the decimal string of the notification id; a second notify with the same id
	 * replaces the earlier entry. The ids are also kept in the preferences named IDS, which outlive
	 * this process, for the receiver to read.
	 */
	static Hashtable<String,PendingIntent> match = new Hashtable<String,PendingIntent>();
	static final String IDS = "KBNotificationMgr";
	public static KBNotificationMgr getInstance()
	{
		if(_instance == null)
		{
			_instance = new KBNotificationMgr();
		}
		return _instance;
	}
	private Activity activity;
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;
	
	/**
	 * Must run before any notify or clearAllNotification call, since both use the activity and the
	 * alarm manager set here.
	 */
	public void init(Activity activity)
	{
		this.activity = activity;
		notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);	
        alarmManager = (AlarmManager)this.activity.getSystemService(Context.ALARM_SERVICE);  
	}
	
	public void notify(String msg,int delay, Bundle bundle, int nid)
	{
        Intent intent = new Intent(activity,KBReceiver.class);
        intent.putExtra("message",msg);
        intent.putExtra("bundle",bundle);
        intent.putExtra("id",nid);
        intent.setAction("com.solberen.notification");
        // The id doubles as the PendingIntent request code, so FLAG_UPDATE_CURRENT reuses and
        // updates an earlier alarm with the same id instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,nid,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        saveNotification(nid,pendingIntent);
        // Delay is in seconds, multiplied as a long so delays past 24.8 days do not overflow.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pendingIntent);  
	}
	
	public void notify(String tag,int id,String msg,long time)
	{
        Intent intent = new Intent(activity,KBReceiver.class);
        intent.putExtra("message",msg);
        intent.putExtra("id",id);
        intent.setAction("com.solberen.notification");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        saveNotification(id,pendingIntent);
        alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // Time is in seconds and multiplied as a long, e.g. 3600 fires one hour from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*time, pendingIntent);
	}

	public void saveNotification(int id,PendingIntent pendingintent)
	{
		match.put(id+"", pendingintent);
		activity.getSharedPreferences(IDS, Context.MODE_PRIVATE).edit().putBoolean(id+"", true).commit();
	}
	
	public boolean haveNotification(Context context,int id)
	{
		return context.getSharedPreferences(IDS, Context.MODE_PRIVATE).contains(id+"");
	}
	
	/**
	 * Only forgets the id; the alarm stays set, but the receiver drops it because haveNotification
	 * then returns false.
	 */
	public void cancelNotification(String tag,int id)
	{
		String skey=id+"";
	    if(match.containsKey(skey)){
	    	match.remove(skey);
	    }
	    activity.getSharedPreferences(IDS, Context.MODE_PRIVATE).edit().remove(skey).commit();
	}
	
	/**
	 * Cancels every remembered alarm with the system, then empties the map and the kept ids.
	 */
	public void clearAllNotification()
	{
		Enumeration<PendingIntent> values=match.elements();
		while(values.hasMoreElements())
		{
			alarmManager.cancel(values.nextElement());
		}
		match.clear();
		activity.getSharedPreferences(IDS, Context.MODE_PRIVATE).edit().clear().commit();
	}

}
