/*
 * Connects the app to OtherLevels tracking. The first getInstance call runs Init, which picks dev
 * or distribution keys from string resources according to UnityTool.isLabDev, reads the
 * lab_enabled switch, records the create event and sets the launch activity for notifications.
 * Lifecycle and focus callbacks then forward to OlAndroidLibrary, each gated by lab_enabled.
 */
package com.solberen.lab.gcm;

import android.content.Intent;
import android.util.Log;

import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;
import com.otherlevels.android.library.OlAndroidLibrary;
import com.otherlevels.androidportal.UnityGCMRegister;
import com.unity3d.player.UnityPlayer;

public class KOLAdapter extends KBaseMgr
{
	
	private static KOLAdapter _instance;
	
	protected KOLAdapter()
	{
		// Java runs the field initializers before this body, so the lab_enabled value set in Init
		// is not reset to true afterwards.
		Init();
	}
	
	private boolean lab_enabled=true;
	
	private String OLAppKey;
	private String OLAuthKey;
	private String OLChannel;
	private String regId=null;
	
	private boolean lostFocus=false;
	private boolean firstStart=true;
	
	/**
	 * singleton
	 * @return KOLAdapter instance
	 */
	public static synchronized KOLAdapter getInstance()
	{
		if( _instance == null )
		{
			_instance = new KOLAdapter();
		}
		return _instance;
	}
	
	/**
	 * Init OtherLevels parms
	 */
	protected void Init()
	{
		mInited = true;

		if(UnityTool.isLabDev())
		{
			// Dotted keys become string resource names; for example, "OtherLevels.Dev_appKey" is
			// looked up as R.string.OtherLevels_Dev_appKey.
			OLAppKey = UnityTool.getCGStringR("OtherLevels.Dev_appKey");
			OLAuthKey = UnityTool.getCGStringR("OtherLevels.Dev_auth_key");
			OLChannel = UnityTool.getCGStringR("OtherLevels.Dev_chanel");
		}
		else
		{
			OLAppKey = UnityTool.getCGStringR("OtherLevels.Dis_appKey");
			OLAuthKey = UnityTool.getCGStringR("OtherLevels.Dis_auth_key");
			OLChannel = UnityTool.getCGStringR("OtherLevels.Dis_chanel");
		}
		Log.i("KOLAdapter", "UnityTool.isLabDev() : " + UnityTool.isLabDev() +", KOLAdapter OLAppKey : " + OLAppKey);
		// Boolean.valueOf yields true only for "true" in any letter case, so any other resource
		// text turns off the lifecycle forwarding below.
		lab_enabled = UnityTool.getCGBooleanR("OtherLevels.lab_enabled");
		OlAndroidLibrary.getInstance().registerCreate(OLAppKey, getActivity()); // 统计
		
		UnityGCMRegister.setupLaunchActivity("com.solberen.activity.SODABaseActivity", UnityPlayer.currentActivity);	//process notification
		Log.i("setupLaunchActivity", "com.solberen.activity.SODABaseActivity");
	}


	public void setRegId(String regId)
	{
		// registration id is not used here
	}

/**
 * 统计
 */
	@Override
    public void onStart() { 
		if(lab_enabled){
			OlAndroidLibrary.getInstance().registerStart(OLAppKey, getActivity());
		}
	}
	@Override
    public void onStop() { 
		if(lab_enabled){
			OlAndroidLibrary.getInstance().registerStop(OLAppKey, getActivity());
		}
	}
	@Override
    public void onDestroy() {
		if(lab_enabled){
			OlAndroidLibrary.getInstance().registerDestroy(OLAppKey, getActivity());
		}
	}
	@Override
    public void onResume() {
		if(lab_enabled){
			OlAndroidLibrary.getInstance().registerResume(OLAppKey, getActivity());
		}
	}
	@Override
    public void onPause() {
		if(lab_enabled){
			OlAndroidLibrary.getInstance().registerPause(OLAppKey, getActivity());
		}
	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus) { 
		if(lab_enabled){
			// Losing focus counts as a stop. On regaining focus, a restart is reported first if
			// focus was lost, then a start, plus a resume the first time only. For example, gain,
			// lose, gain gives start, resume, stop, restart, start.
			if(!hasFocus){ 
				OlAndroidLibrary.getInstance().registerStop(OLAppKey, getActivity());
				lostFocus = true; 
			}// if !hasFocus 
			else{
				if(lostFocus){
					OlAndroidLibrary.getInstance().registerRestart(OLAppKey, getActivity());
					lostFocus = false;
				}
				OlAndroidLibrary.getInstance().registerStart(OLAppKey, getActivity());
				if(firstStart){
					OlAndroidLibrary.getInstance().registerResume(OLAppKey, getActivity());
					firstStart = false;
				}
			}//else (hasFocus)
		}
	}
	
	@Override
    public void onNewIntent(Intent pIntent){
		// Forwarded even when lab_enabled is false.
		OlAndroidLibrary.getInstance().registerIntent(getActivity(),pIntent);
	}

}
