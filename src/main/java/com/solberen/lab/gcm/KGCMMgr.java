/*
 * Drives GCM push setup from either a plain Android entry point or Unity, and relays notification
 * tap ids. initInAndroid must run on the main thread and initInUity off it; both reach preInit,
 * which stores the context and any given server URL and sender id before calling _init. _init runs
 * once, guarded by mInited: it checks the device and manifest, listens for display broadcasts, and
 * either starts registration or passes the existing id to Unity. Launch intents park their tid for
 * getIntents, while new intents forward it at once.
 */
package com.solberen.lab.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;

@Deprecated
public class KGCMMgr extends KBaseMgr
{
	/**
	 * Sets the activity class that the tap intents built by generateNotification open.
	 */
	public static void setNotificationClass(Class<?> cls)
	{
		KCommonUtilities.NOTIFICATION_CLASS = cls;
	}
	
	private static KGCMMgr instance;
	final int INIT = 1;
	protected Context context;
	/**
	 * Holds a tid from the launch intent until getIntents reads and clears it.
	 */
	protected String tid = null;
	
	private KGCMMgr(){}
	/**
     * Receiving push messages
     */
    private  final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        // Logs the message extra of DISPLAY_MESSAGE_ACTION broadcasts, as sent by
        // KCommonUtilities.displayMessage.
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString(KCommonUtilities.EXTRA_MESSAGE);
            Log.i("GCM", newMessage);

        }
    };
    
    public static KGCMMgr getInstance()
    {
    	if (instance == null)
    	{
    		instance =  new KGCMMgr();
    	}
    	return instance;
    }

    
    public void initInAndroid(Context context, Intent intent, String SERVER_URL, String SENDER_ID)
    {
    	try {
			handleIntent(intent);
			_initInAndroid(context,  SERVER_URL,  SENDER_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Only parks the launch tid; initInUity does the registration later.
     */
    public void willInitInUnity(Intent intent)
    {
    	handleIntent(intent);
    }
    
    public void initInUity(String SERVER_URL, String SENDER_ID) throws Exception
    {
    	//manifest configure, check if it is in unity thread.
    	if (Looper.getMainLooper().getThread() == Thread.currentThread())
    	{
    		throw new Exception("You can't call it in mainThread");
    	}
    	
    	// Called for its side effect: the first call builds UnityTool's singleton, which looks up
    	// UnityPlayer and reads the LAB_IS_DEV flag.
    	UnityTool.getActivity();

    	
    	if (instance == null)
    	{
    		throw new Exception("You'd call KGCMMgr.willInitInUnity() first on Activity.onCreate..");
    	}
    	init(UnityTool.getActivity(), SERVER_URL, SENDER_ID);
    }
    
    /**
     * Returns the parked tid once and clears it, so a second call returns "" until a new launch
     * intent sets one.
     */
    public String getIntents()
    {
    	String resultIntent = "";
    	if (tid != null)
    	{
    		resultIntent = tid;
    		tid = null;
    	}
    	return resultIntent;
    }
	
	
	protected void _initInAndroid(Context context, String SERVER_URL, String SENDER_ID) throws Exception
	{
		//manifest configure, check if it is in main thread.
    	if (Looper.getMainLooper().getThread() != Thread.currentThread())
    	{
    		throw new Exception("You should call it in main Thread.");
    	}
    	KGCMMgr.getInstance().init(context,  SERVER_URL,  SENDER_ID);
	}
	
    protected void init(Context context)
    {
    	preInit(context, null, null);
    }
    
    protected void init(Context context, String SERVER_URL, String SENDER_ID)
    {
    	preInit(context, SERVER_URL, SENDER_ID);
    }

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case INIT:
			_init();
			break;
		}
	}
	
	protected void preInit(Context context, String SERVER_URL, String SENDER_ID)
	{
		this.context = context;
		
		// A null argument keeps the value already in KCommonUtilities.
		if (SERVER_URL != null)
		{
			KCommonUtilities.SERVER_URL = SERVER_URL;
		}
		
		if (SENDER_ID != null)
		{
			KCommonUtilities.SENDER_ID = SENDER_ID;// Google project id
		}
		// off the main thread a Looper has to be prepared first
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			_init();
		}
		else
		{
			Looper.prepare();
			_init();
		}
	}
	
	protected void _init()
	{
		if (!mInited)
		{
			mInited = true;
			// Make sure the device has the proper dependencies.
			checkNotNull(KCommonUtilities.SENDER_ID, "SENDER_ID");
			GCMRegistrar.checkDevice(context);
			
			// Make sure the manifest was properly set - comment out this line
			// while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(context);
			
			// Registered once per process, so on the application context, which holds no activity.
			context.getApplicationContext().registerReceiver(mHandleMessageReceiver,
			            new IntentFilter(KCommonUtilities.DISPLAY_MESSAGE_ACTION));
			
			// GCMRegistrar returns an empty string when this device has no registration yet;
			// register then starts one, and its id later arrives in
			// KGCMIntentService.onRegistered.
			final String regId = GCMRegistrar.getRegistrationId(context);
		    if (regId.equals("")) {
		        // Automatically registers application on startup.
		        GCMRegistrar.register(context, KCommonUtilities.SENDER_ID);
		    } else {
		        // Device is already registered on GCM, pass the id to Unity.
		        callUnity(1, regId);
		    }
		}
	}
	
	
	/**
	 * Sends a tid to Unity with code 3, but only after _init has run; otherwise it returns false
	 * and does nothing.
	 */
	protected boolean handleTid(String tid)
	{
		boolean result = false;
		if (mInited &&tid != null)
		{
			callUnity(3, tid);
			result = true;
		}
		return result;
	}
	
	protected void handleIntent(Intent intent, boolean isNeedCallBack)
	{
		if (intent == null) return;
		
		String tempId = intent.getStringExtra(KCommonUtilities.TID_KEY);
		// Clearing first means that an intent without a tid, or one handled on the callback path,
		// leaves no stale tid for getIntents.
		tid = null;
		if (tempId != null)
    	{
    		Log.i("KKK", "Intent  tid :"+tempId);
    		if (isNeedCallBack)
    		{
    			handleTid(tempId);
    		}
    		else
    		{
    			tid = tempId;
    		}
    	}
		
	}
	
	protected void handleIntent(Intent intent)
	{
		handleIntent(intent, false);
	}
	
	 public void handleNewIntent(Intent intent)
	 {
		 handleIntent(intent, true);
	 }
	
	
	private void checkNotNull(Object reference, String name) 
	{
	    if (reference == null) 
	    {
	      throw new NullPointerException("value null:" + name);
	    }
	}

	/**
	 * New activity intents take the callback path, so a tid is forwarded right away instead of
	 * being parked.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleNewIntent(intent);
	}

}
