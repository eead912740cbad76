package com.solberen.lab.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityTool {
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;
	protected static Activity _activity;
	protected static final String TAG = "SolberenLab";
	private static UnityTool _instance;
	protected static boolean _isLabDev = false;

	/**
	 * @return Instance of UnityTool
	 */
	private synchronized static UnityTool getInstance() {
		if (_instance == null) {
			try {
				_unityPlayerClass = Class
						.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass
						.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod(
						"UnitySendMessage", String.class, String.class,
						String.class);
			} catch (ClassNotFoundException e) {
				Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.i(TAG, "could not find currentActivity field: "
						+ e.getMessage());
			} catch (Exception e) {
				Log.i(TAG,
						"unkown exception occurred locating UnityPlayer.currentActivity: "
								+ e.getMessage());
			}
			// The instance is created even when Unity is absent, so callers always get a non-null
			// tool.
			_instance = new UnityTool();
		}
		return _instance;
	}

	/**
	 * An activity set here takes precedence over UnityPlayer.currentActivity in _getActivity.
	 */
	public static void setActivityWithoutUnity(Activity activity) {
		_activity = activity;
	}

	/***
	 * This function is for Unity to call method of objectToSend static function
	 * of UnityPlayer class.
	 * 
	 * @param objectToSend
	 *            Name of the GameObject which has a script attached to it, it will
	 *            link the method with the name specified in methodToCall.
	 * @param methodToCall
	 *            Method name to be sent to the GameObject attached.
	 * @param message
	 *            Message to be passed.
	 */
	public static void UnitySendMessage(String objectToSend,
			String methodToCall, String message) {
		UnityTool _tool = UnityTool.getInstance();
		_tool._UnitySendMessage(objectToSend, methodToCall, message);
	}

	/***
	 * Getter function to get Activity
	 * 
	 * @return Activity of current unity player
	 */
	public static Activity getActivity() {
		UnityTool _tool = UnityTool.getInstance();
		return _tool._getActivity();
	}

	/***
	 * Getter function of integer type from building resource by the giving
	 * variable name.
	 * 
	 * @return integer value of the resource
	 */
	public static int getCGIntR(String dotKey) {
		// Throws NumberFormatException if the resource text is not a decimal integer.
		String intStr = getCGStringR(dotKey);
		return Integer.valueOf(intStr).intValue();
	}

	/***
	 * Getter function of String type from building resource by the giving
	 * variable name.
	 * 
	 * @return string value of the resource
	 */
	public static String getCGStringR(String dotKey) {
		int id = getCGResId(dotKey);
		Resources r = getActivity().getResources();
		return r.getString(id);
	}
	
	public static Boolean getCGBooleanR(String dotKey)
	{
		// Any text other than "true", ignoring case, yields false; the result is then boxed.
		String boolStr = getCGStringR(dotKey);
		return Boolean.valueOf(boolStr).booleanValue();
	}

	/***
	 * Getter function of float type from building resource by the giving
	 * variable name.
	 * 
	 * @return float value of the resource
	 */
	public static float getCGFloatR(String dotKey) {
		String intStr = getCGStringR(dotKey);
		return Float.valueOf(intStr).floatValue();
	}

	/***
	 * Getter function to convert variable name into id
	 * 
	 * @param dotKey to be converted into id
	 * @return valid id integer
	 */
	protected static int getCGResId(String dotKey) {
		// Keys are expected without the "R.string" prefix; a prefixed key is only logged and still
		// gets prefixed again below.
		if (dotKey.contains("R.string")) {
			Log.e(TAG, "UnityTool.getCGResId with invalid key:" + dotKey);
		}
		// Dots in the key become underscores, so "OtherLevels.lab_enabled" looks up
		// R.string.OtherLevels_lab_enabled.
		String resKey = "R.string." + dotKey.replace('.', '_');
		return getResId(resKey);
	}

	/**
	 * 
	 * @param dotKey :: like R.id.a
	 * @return resource id, or 0 for an invalid key
	 */
	public static int getResId(String dotKey) {
		int id = 0;
		// "R.drawable.icon" splits into three parts and resolves name "icon" with type "drawable";
		// a two-part key such as "string.a" is read as type then name.
		String[] list = dotKey.split("\\.");
		if (list == null) {
			Log.i(TAG, "invalid dotKey :" + dotKey);
		} else if (list.length == 2) {
			id = getResId(list[1], list[0]);
		} else if (list.length == 3 && list[0].equals("R")) {
			id = getResId(list[2], list[1]);
		} else {
			// Keys with any other shape, or three parts not starting with "R", return 0.
			Log.i(TAG, "invalid dotKey :" + dotKey);
		}
		return id;
	}
	
	/**
	 * @param name resource name
	 * @param type resource type
	 * @return resource id in the activity's package
	 */
	public static int getResId(String name, String type) {
		// getActivity() is called twice and must be non-null both times.
		Resources r = getActivity().getResources();
		String pkgName = getActivity().getPackageName();
		return r.getIdentifier(name, type, pkgName);

	}

	/**
	 * get string with key string id
	 * 
	 * @param key resource key like R.string.a
	 * @return string value of the resource
	 */
	public static String getString(String key) {
		Resources r = getActivity().getResources();
		return r.getString(getResId(key));
	}
	
	public static boolean isLabDev()
	{
		return _isLabDev;
	}

	// ---------------------------------------------
	private UnityTool() {
		// Runs inside getInstance after the reflective lookup, so _getActivity can already use the
		// Unity field.
		Activity activity = _getActivity();
		try {
			Log.i(TAG, "UnityTool() called! ");
			ApplicationInfo ai = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);

			if(ai != null)
			{
				if(ai.metaData != null)
				{
					// this will get your meta data
					_isLabDev = ai.metaData.getBoolean("LAB_IS_DEV");
				}
			}
			Log.i(TAG, "_isLabDev: " + _isLabDev);
		} catch (Exception ex) {
			Log.e(TAG, "exception: " + ex.getMessage());
			ex.printStackTrace();
			_isLabDev = false;
			Log.i(TAG, "exception happen, _isLabDev: " + _isLabDev);
		}
	}

	protected Activity _getActivity() {
		Activity a = null;
		// Unity's current activity is read only when none was set explicitly; if the field was
		// never found and nothing was set, this returns null.
		if (_activity == null && _unityPlayerActivityField != null) {
			try {
				// Static field, so the class object passed here is ignored by Field.get.
				a = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
				if (a == null) {
					Log.e(TAG,
							"Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
				}
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}
		else
		{
			a = _activity;
		}
		return a;
	}

	protected void _UnitySendMessage(String objectToSend,
			String methodToCall, String message) {
		// A null message is sent as an empty string, but a missing target or method drops the call
		// silently.
		if (message == null) {
			message = "";
		}
		if (objectToSend == null || methodToCall == null) {
			return;
		}

		if (_unitySendMessageMethod != null) {
			try {
				_unitySendMessageMethod.invoke(null, objectToSend,
						methodToCall, message);
			} catch (IllegalArgumentException e) {
				Log.i(TAG,
						"could not find UnitySendMessage method: "
								+ e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG,
						"could not find UnitySendMessage method: "
								+ e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG,
						"could not find UnitySendMessage method: "
								+ e.getMessage());
			}
		} else {
			// Without Unity the message is shown as a toast and logged instead of being delivered.
			Toast toast = Toast.makeText(getActivity(), "UnitySendMessage:\n"
					+ methodToCall + "\n" + message, Toast.LENGTH_LONG);
			toast.show();
			Log.i(TAG, "UnitySendMessage: " + objectToSend + ", "
					+ methodToCall + ", " + message);
		}
	}

}
