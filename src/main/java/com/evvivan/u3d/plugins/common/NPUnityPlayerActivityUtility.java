/*
 * Passes Android activity callbacks to Unity-side agents through UnitySendMessage.
 * onActivityResult picks an agent from the request code and forwards the result, packing the
 * Intent into a Parcel whose bytes are encoded as text. onNewIntent and onResume both send the
 * Intent through dispatchIntent, which notifies the analytics and Facebook agents and passes
 * notification intents to a ResultActivity found by reflection. Optional plugins are detected with
 * Class.forName, so this class runs when they are absent.
 */
package com.evvivan.u3d.plugins.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NPUnityPlayerActivityUtility {

	/**
	 * Payload fields are joined as "requestCode|||resultCode|||data"; with null data the payload
	 * ends in the separator, e.g. "19764|||-1|||".
	 */
	private static final String separator = "|||";
	
	// Agent
	private static final String googleIabAgent = "GoogleIABAgent";
	private static final String samsungIapAgent = "SamsungIAPAgent";
	private static final String smartIapAgent = "SmartIAPAgent";
	private static final String facebookSnsAgent = "FacebookSNSAgent";
	private static final String adxAnalyticsAgent = "AdxAnalyticsAgent";
	
	// Method
	private static final String processMethod = "process";
	
	// Activity Request Code
	private static final int googleIabRequest = 19764;
	/**
	 * Only results carrying one of these request codes are forwarded; onActivityResult drops any
	 * other code.
	 */
	private static final int facebookRequest = 19765;
	private static final int samsungRequestA = 19766;
	private static final int samsungRequestB = 19767;
	private static final int smartRequestA = 19768;
	private static final int smartRequestB = 19769;
	
	/**
	 * Set on the first onResume and never reset, so later resumes skip dispatchIntent.
	 */
	private static boolean resumed = false;
	
	private static void dispatchIntent(Intent intent) {
		// Analytics hears of the resume before the null check, so it is told even when the Intent
		// is null.
		if (classExists("com.evvivan.u3d.plugins.adx.d")) {
			// inform analytics
			sendUnityMessage(adxAnalyticsAgent, "onResume", "");
		}
		
		if (intent == null) {
			return;
		}
		
		// 1) inform facebook 
		if (classExists("com.evvivan.u3d.plugins.facebook.FacebookPlugin")) {
			Uri uri = intent.getData();
			if (uri != null) {
				String data = uri.toString();
				if (data != null) {
					sendUnityMessage(facebookSnsAgent, "onResume", data);
				}
			}
		}
		
		// 2) inform native tools notification result activity
		String notifyId = intent.getStringExtra("notifyId");
		// Intents with a notifyId extra go to the static process(Intent) method of ResultActivity,
		// resolved by name.
		if (notifyId != null) {
			// Can't use ResultActivity.class directly, it may not exists
			try {
				Class<?> notifyResultClass = Class.forName("com.evvivan.u3d.plugins.nativetools.notification.ResultActivity");
				if (notifyResultClass != null) {
					invokeStaticIntentMethod(notifyResultClass, processMethod, intent);
				}
			} catch (ClassNotFoundException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Finds a public method taking one Intent and calls it with no receiver; lookup or invocation
	 * failures are swallowed, so a missing method does nothing.
	 */
	private static void invokeStaticIntentMethod(Class<?> clazz, String method, Intent intent) {
		if (clazz == null || method == null) {
			return;
		}
		try {
			Method methodHandle = clazz.getMethod(method, new Class[]{Intent.class});
			if (methodHandle != null) {
				methodHandle.invoke(null, new Object[]{intent});
			}
		} catch (Exception e) {
			// ignore
		}
	}

	private void invokeInstanceIntentMethod(Object obj, String method, Intent intent) {
		if (obj == null || method == null) {
			return;
		}
		try {
			Method methodHandle = obj.getClass().getMethod(method, new Class[]{Intent.class});
			if (methodHandle != null) {
				methodHandle.invoke(obj, new Object[]{intent});
			}
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * With no data only the two codes are sent; otherwise the Intent is written to a Parcel,
	 * marshalled to bytes and encoded by ByteEncoder so it can travel as a string. Nothing is sent
	 * if a step yields null or throws, and the Parcel is recycled in finally.
	 */
	private static void forwardActivityResult(String agent, String method, int requestCode, int resultCode, Intent data) {
		if (data == null) {
			sendUnityMessage(agent, method, "" + requestCode + separator + resultCode + separator);
		} else {
			Parcel p = null;
			try {
				p = Parcel.obtain();
				if (p != null) {
					p.writeValue(data);
					byte[] bytes = p.marshall();
					if (bytes != null) {
						String serializedData = ByteEncoder.encode(bytes);
						if (serializedData != null) {
							sendUnityMessage(agent, method, "" + requestCode + separator + resultCode + separator + serializedData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (p != null) {
					p.recycle();
				}
			}
		}
	}
	
	private static void sendUnityMessage(String agent, String method, String param) {
		UnityPlayer.UnitySendMessage(agent, method, param);
	}
	
	/**
	 * Returns false only on ClassNotFoundException; when found, Class.forName also initializes the
	 * class.
	 */
	private static boolean classExists(String className) {
		boolean exists = true;
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			exists = false;
		}
		return exists;
	}
	
	/**
	 * Both Samsung codes go to SamsungIAPAgent and both Smart codes go to SmartIAPAgent, e.g.
	 * 19767 reaches SamsungIAPAgent.onActivityResult.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case googleIabRequest: // Google play IAP
				forwardActivityResult(googleIabAgent, "onActivityResult", requestCode, resultCode, data);
				break;
			case facebookRequest: // Facebook SNS
				forwardActivityResult(facebookSnsAgent, "onActivityResult", requestCode, resultCode, data);
				break;
			case samsungRequestA: // Samsung IAP
				forwardActivityResult(samsungIapAgent, "onActivityResult", requestCode, resultCode, data);
				break;
			case samsungRequestB: // Samsung IAP
				forwardActivityResult(samsungIapAgent, "onActivityResult", requestCode, resultCode, data);
				break;
			case smartRequestA: // Smart IAP
				forwardActivityResult(smartIapAgent, "onActivityResult", requestCode, resultCode, data);
				break;
			case smartRequestB: // Smart IAP
				forwardActivityResult(smartIapAgent, "onActivityResult", requestCode, resultCode, data);
				break;
			default:
				break;
		}
	}
	
	public static void onNewIntent(Intent intent) {
		dispatchIntent(intent);
	}
	
	// Dispatches only on the first resume
	public static void onResume(Intent intent) {
		if (!resumed) {
			resumed = true;
			dispatchIntent(intent);
		}
	}
	
}
