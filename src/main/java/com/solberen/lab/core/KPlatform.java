/*
 * Gathers device and locale details into a DeviceInfo and returns them serialized by JSONHelper.
 * Each detail comes from its own lookup, several wrapped so that a failing service leaves that
 * field null instead of aborting the whole collection. GetUniqueId takes the first non-empty value
 * from the IMEI, the Android ID and the MAC address without colons, in that order. It returns an
 * empty string when all of them fail.
 */
package com.solberen.lab.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import net.openudid.android.OpenUDID;

public class KPlatform {

	public static String getDeviceInfo(){
		String results="";

    	Activity activity=UnityTool.getActivity();
    	DeviceInfo info=new DeviceInfo();
    	OpenUDID.syncContext(activity);
    	info.OpenUDID=OpenUDID.getOpenUDIDInContext();
    	try{
        	// Any failure here, including a missing telephony service, leaves carrierName null.
        	TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
        	info.carrierName = tm.getNetworkOperatorName();
        }catch(Exception e){info.carrierName=null;e.printStackTrace();}
        
        try {
            Configuration config =activity.getResources().getConfiguration();
            // Configuration holds mcc and mnc as ints, so they become decimal strings; an
            // undefined code reads 0 and becomes "0".
            info.MNC=config.mnc+"";
            info.MCC=config.mcc+"";
        }catch(Exception e){e.printStackTrace();}
        
        // Unlike the lookups around it, this call is not wrapped, so an exception here propagates
        // to the caller.
        info.deviceID = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
        info.mac0 = GetMacAddress(activity);
        info.mobileId = GetUniqueId(activity);
        info.systemLanguage = GetSystemlanguage();
        info.osVersion = System.getProperty("os.version");
        info.osName=System.getProperty("os.name");
        info.model=Build.MODEL;
        info.manufactor = Build.MANUFACTURER;
        info.density= UnityTool.getActivity().getResources().getDisplayMetrics().density;
	    results=  JSONHelper.toJSON(info);
	    return results;
    }
	
    public static String GetMacAddress(Activity activity){
        String res=null;
        try{
            // Keeps the first 17 characters, the length of six hex pairs joined by colons; a
            // missing file or shorter content throws and falls back to the Wi-Fi lookup.
            res = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0,17);
        }catch(Exception e){
            try{
                WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                // A failure in the fallback is swallowed, leaving res null.
                res=wifiInf.getMacAddress();
            }catch(Exception ev){;}
        }
        return res;
    }
    
    public static String GetUniqueId(Activity mcontext) {
        String uniqueId = "";

        try {
            uniqueId = GetIMEI(mcontext);
            // Each stage returns only a non-null, non-empty result; otherwise, including on an
            // exception, the next source is tried.
            if (uniqueId != null && !uniqueId.equals(""))
                return uniqueId;
        } catch (Exception e) {
        }

        try {
            uniqueId = GetAndroidID(mcontext);
            if (uniqueId != null && !uniqueId.equals(""))
                return uniqueId;
        } catch (Exception e) {
        }

        try {
            // TrimMac removes colons and lowercases, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "aabbccddeeff"; a null MAC gives "", which moves on to the final return.
            uniqueId = TrimMac(GetMacAddress(mcontext));
            if (uniqueId != null && !uniqueId.equals(""))
                return uniqueId;
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Returns "" rather than null when the service fails or reports no device ID, so callers need
     * only the empty check.
     */
    public static String GetIMEI(Context context)
    {
        String IMEI = null;
        boolean success = false;
        try{
            if (success == false) {
            	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                IMEI = tm.getDeviceId();
                if (IMEI != null && IMEI.length() != 0) {
                	return IMEI;
                }
            }
        }catch(Exception e){
        }
        return "";
    }
    
    private static String TrimMac(String mac) {
        if (mac == null)
            return "";

        return mac.replace(":", "").toLowerCase();
    }

    /**
     * Reads the same secure ANDROID_ID setting as deviceID in getDeviceInfo; GetAndroidID simply
     * delegates here.
     */
    public static String GetUDID(Activity mcontext) {
        return Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String GetAndroidID(Activity mcontext) {
        return GetUDID(mcontext);
    }

    /**
     * 台湾地区返回 tw，其余返回系统语言代码
     */
    public static String GetSystemlanguage() {
    	// For example, the default locale zh_TW gives "tw" and zh_CN gives "zh".
    	if(Locale.getDefault().getCountry().equals("TW"))
            return "tw";
        else
            return Locale.getDefault().getLanguage();
    }

    /**
     * Loads a file in to a sting
     *
     * @param filePath path to the file
     * @return file output as a <code>String</code>
     * @throws IOException
     */
    private static String loadFileAsString(String filePath) throws IOException
    {
        // Reads the whole file in 1024-character chunks until read returns -1; the capacity of
        // 1000 only sizes the buffer at first.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

}
