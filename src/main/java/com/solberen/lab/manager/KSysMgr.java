/*
 * Singleton system manager that reports device state as prefixed strings through the inherited
 * sendUnityMessage: "1:" followed by the keyguard lock flag, and "2:" followed by the advertising
 * id.
 */
package com.solberen.lab.manager;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;

public class KSysMgr extends KBaseMgr{

	static KSysMgr _instance;
	private String TAG="SolberenLab";
	private KSysMgr(){
		mInited = true;
	}
	public static KSysMgr getInstance(){
		if(_instance == null){
			_instance = new KSysMgr();
		}
		return _instance;
	}

	public void checkLock(Context context){
		KeyguardManager km=(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, giving "1:true"; onResume checks it again each
		// time.
		boolean locked=km.inKeyguardRestrictedInputMode();
		sendUnityMessage("1:"+String.valueOf(locked));
	}
	protected void getGAId(){
		Log.i(TAG,"getGAId called.");
		// The advertising id lookup blocks, so it runs on a new thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Stays empty if the lookup throws, so the host still gets "2:" with nothing after
				// it.
				String GAID = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityTool.getActivity().getApplicationContext());
					GAID = adInfo.getId();
					Log.i(TAG,"KSysMgr, gaid: " + adInfo.getId());
				}
				catch (Exception ex)
				{
					Log.i(TAG,"KSysMgr exception..." + ex.getMessage());
					ex.printStackTrace();
				}
				KSysMgr.getInstance().sendUnityMessage("2:"+GAID);
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		checkLock(getActivity());
	}
	
}
