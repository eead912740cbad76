/*
 * Routes ad, attribution and analytics requests, which arrive as Message objects, to third-party
 * SDK calls on the host activity, and passes activity lifecycle events on to Chartboost and the
 * app tracker. getInstance lazily builds one shared instance, whose constructor sets up Nanigans
 * with a Facebook app id read through UnityTool. handleMessage switches on msg.what and reads
 * positional arguments from a KMessageParams in msg.obj. The chartboost and mobileAppTracker
 * fields are set only in onCreate; until then the Chartboost lifecycle hooks, openChartBoost and
 * onResume skip their work. The GAID field is filled later by a background thread started in
 * InitMAT.
 */
package com.solberen.lab.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.chartboost.sdk.CBPreferences;
import com.chartboost.sdk.Chartboost;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.KFlags;
import com.solberen.lab.core.KMessageParams;
import com.solberen.lab.core.UnityTool;
import com.mobileapptracker.MobileAppTracker;
import com.newrelic.agent.android.NewRelic;

import java.io.IOException;

public class KADS extends KBaseMgr {

	static final String TAG = "SolberenLab.ADS";

	/**
	 * Message codes matched against msg.what in handleMessage; each picks one handler and fixes
	 * which positional arguments it reads from the KMessageParams.
	 */
	static final int USER_VOICE = 1000;
	static final int OPEN_CHARTBOOST = 1001;
	static final int INIT_MAT = 1002;
	static final int INIT_FACEBOOK = 1003;
	static final int START_NEWRELIC = 1004;
	static final int OPEN_APPRATE = 1005;
	static final int TRACK_NANIGAN = 1006;
	
	private boolean isNewUser = false;
	/**
	 * Stays empty until the background lookup started in InitMAT succeeds, and is written from
	 * that thread.
	 */
	public String GAID = "";

	/**
	 * Marks the manager as initialized at once and registers with Nanigans using the Facebook app
	 * id from UnityTool.getCGStringR and the activity returned by getActivity().
	 */
	protected KADS() {
		super();
		
		mInited = true;
		String fbId = UnityTool.getCGStringR("FaceBook.appId");
		Nanigans.Instance().Initialize(fbId, this.getActivity());
		Log.i(TAG, "Nanigans Facebook appId: " + fbId);
	}

	private static KADS instance = null;

	/**
	 * Builds the shared instance on the first call and returns that same instance afterwards.
	 */
	public static KADS getInstance() {
		if (instance == null) {
			instance = new KADS();
		}
		return instance;
	}

	@Override
	public void handleMessage(Message msg) {

		// The cast runs before the switch, so a message whose obj is not a KMessageParams throws
		// ClassCastException even for codes that read no arguments.
		KMessageParams kp = (KMessageParams) msg.obj;

		// Codes with no matching case fall through and are ignored.
		switch (msg.what) {

		case USER_VOICE:
			openUserVoice(kp.getString(0), kp.getString(1), kp.getString(2),
					kp.getString(3));
			break;

		case OPEN_CHARTBOOST:
			openChartBoost(kp.getString(0), kp.getString(1));
			break;

		case INIT_MAT:
			initMAT(kp.getString(0), kp.getString(1), kp.getString(2),
					kp.getBoolean(3));
			break;
		case INIT_FACEBOOK:
			initFacebook(kp.getString());
			break;
		case START_NEWRELIC:
			startNewrelic(kp.getString());
			break;
		case OPEN_APPRATE:
			openAppRate();
			break;
		case TRACK_NANIGAN:
			trackNanigansEvent(kp.getString(0), kp.getString(1),
					kp.getString(2), kp.getString(3));
			break;
		}

	}

	protected void openUserVoice(String ssoToken, String site, String key,
			String secret) {
	}
	
	private Chartboost chartboost = null;
	/**
	 * appId and appSig are not used; the interstitial relies on the session set up in
	 * InitChartboost, so nothing happens before onCreate has run.
	 */
	protected void openChartBoost(String appId, String appSig) {
		if (chartboost != null) {
			chartboost.showInterstitial();
			Log.i(TAG,
					"chartboost.showInterstitial() called at openChartBoost().");
		}
	}
	
	private MobileAppTracker mobileAppTracker = null;
	protected void initMAT(String aId, String key, String siteId, Boolean _isNewUser) {
	}
	
	protected void initFacebook(String appId) {
		try{
			// Any failure while creating the Facebook object or publishing the install is logged
			// and swallowed, so the caller gets no signal.
			Facebook fb = new Facebook(appId);
			fb.publishInstall(this.getActivity());
		}
		catch (Exception ex)
		{
			Log.i(TAG, "initFacebook exception...");
			ex.printStackTrace();
		}
	}

	protected void startNewrelic(String token) {
		NewRelic.withApplicationToken(token).start(this.getActivity());
	}
	protected void openAppRate() {
		String marketURL="";
		String pkgName = this.getActivity().getPackageName();
		marketURL = "market://details?id=" + pkgName;
		
		Uri uri = Uri.parse(marketURL);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		this.getActivity().startActivity(goToMarket); 
	}
	protected void trackNanigansEvent(String naid, String type, String name, String v) {
		Nanigans.Instance().trackNanigansEvent(naid,type,name,v);
	}
	/**
	 * Blocks the calling thread and returns the empty string when the context is null, the lookup
	 * throws, or no info comes back.
	 */
	protected String getGAId(){
		Log.d(TAG, "KADS.getGAId called.");
		
		Context mContext = this.getActivity().getApplicationContext();
		AdvertisingIdClient.Info adInfo = null;
		if (mContext != null) {
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
			} catch (Exception ex) {
				Log.i("SolberenLab.ADS", "mat exception..." + ex.getMessage());
				ex.printStackTrace();
			}
		}
		String id = "";
		if (adInfo != null) {
			id = adInfo.getId();
		}
		Log.i(TAG, "gaid: "+ id);
		return id;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// chartboost
		InitChartboost();
		// Chartboost is set up before the tracker, and both fields stay null until this method
		// runs.
		InitMAT();
		Log.i("SolberenLab.ADS", "MAT init.");
	}
	private void InitMAT(){
		String aId = "YOUR_MAT_ADVERTISER_ID";
		String key = "YOUR_MAT_CONVERSION_KEY";
		String siteId = "YOUR_MAT_SITE_ID";
		
		// The tracker is created synchronously, so mobileAppTracker is already non-null when the
		// background thread and setSiteId use it.
		MobileAppTracker.init(getActivity().getApplicationContext(), aId, key);
		mobileAppTracker = MobileAppTracker.getInstance();
		
		// The advertising id lookup blocks, so it runs off the calling thread;
		// on failure the tracker falls back to the Android id.
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		        AdvertisingIdClient.Info adInfo = null;
		        try {
		            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityTool.getActivity().getApplicationContext());
		            // If adInfo is null, adInfo.getId() throws NullPointerException, which the
		            // last catch turns into the Android id fallback.
		            mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
		            GAID = adInfo.getId();
		            Log.i(TAG, "initMAT, gaid: "+ adInfo.getId());
		        } catch (IOException e) {
		        	mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityTool.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		            Log.i(TAG, "initMAT, IO Exception android id: "+ Settings.Secure.ANDROID_ID);
		            
		        } catch (GooglePlayServicesNotAvailableException e) {
		        	mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityTool.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		        	Log.i(TAG, "initMAT, GooglePlayServicesNotAvailableException android id: "+ Settings.Secure.ANDROID_ID);
		        } catch (GooglePlayServicesRepairableException e) {
		        	mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityTool.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		        	Log.i(TAG, "initMAT, GooglePlayServicesRepairableException android id: "+ Settings.Secure.ANDROID_ID);
		        } catch (NullPointerException e) {
		        	mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityTool.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		        	Log.i(TAG, "initMAT, NullPointerException android id: "+ Settings.Secure.ANDROID_ID);
		        }
		    }
		    }).start();
			// Runs on the calling thread right after the thread starts, so it can happen before or
			// after the advertising id is set.
			mobileAppTracker.setSiteId(siteId);
	}

	private void InitChartboost() {
		chartboost = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		CBPreferences.getInstance().setImpressionsUseActivities(true);
		chartboost.onCreate(getActivity(), appId, appSignature, null);
		Log.i(TAG, "chartboost.OnCreate() called at onCreate function with appId: " + appId);
	}

	@Override
	protected void onStart() {
		if (chartboost != null) {
			chartboost.onStart(getActivity());
			Log.i(TAG, "chartboost.showInterstitial() called at onStart().");
		}
	}

	@Override
	protected void onStop() {
		if (chartboost != null) {
			chartboost.onStop(getActivity());
			Log.i(TAG, "chartboost.onStop() called at onStop().");
		}
	}

	@Override
	protected void onDestroy() {
		if (chartboost != null) {
			chartboost.onDestroy(getActivity());
			Log.i(TAG, "chartboost.onDestroy() called at onDestroy().");
		}
	}

	@Override
	protected void onBackPressed() {
		if (chartboost != null) {
			// Sets the "onBackPressed" flag only when Chartboost consumed the back press, so the
			// caller skips its default back action just then.
			if (chartboost.onBackPressed())
				KFlags.pushV("onBackPressed", "true");
			Log.i(TAG, "chartboost.onBackPressed() called at onBackPressed().");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Null until InitMAT has run, so sessions are measured only after onCreate; each resume
		// passes the activity's referral data and records one session.
		if (mobileAppTracker != null) {
			mobileAppTracker.setReferralSources(getActivity());
            mobileAppTracker.measureSession();
        }
	}
}
