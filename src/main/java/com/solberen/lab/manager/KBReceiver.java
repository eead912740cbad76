/*
 * Handles three kinds of broadcast. Screen-on and user-present events make the system manager
 * report the lock state. The app's own notification action shows a notification for its id only if
 * that id is still kept in preferences. Any other action is only logged.
 */
package com.solberen.lab.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solberen.lab.gcm.KCommonUtilities;

public class KBReceiver extends BroadcastReceiver{
	 
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 String action=intent.getAction();
		 String msg="";
		 if("android.intent.action.SCREEN_ON".equals(intent.getAction()) || "android.intent.action.USER_PRESENT".equals(intent.getAction())){
			 KSysMgr.getInstance().checkLock(context);
		 }else if(action.equals("com.solberen.notification")){
			 // A missing id extra reads as 0.
			 int id=intent.getIntExtra("id", 0);
			 // Shows nothing for ids that were cancelled or never stored.
			 if(KBNotificationMgr.getInstance().haveNotification(context,id)){
				 Bundle bundle = intent.getBundleExtra("bundle");
				 msg = intent.getStringExtra("message");
				 KCommonUtilities.generateNotification(context,msg, bundle,id);
			 }
		 }else{
			 Log.i("KLAB", action);
		 }
	 }
}
