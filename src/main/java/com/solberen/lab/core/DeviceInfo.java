/*
 * Holds device details that KPlatform.getDeviceInfo fills before passing the object to
 * JSONHelper.toJSON. Only some fields are assigned there; usertype, venderIDF, deviceIFA, macAll,
 * country_code, gameVersion and udid stay null.
 */
package com.solberen.lab.core;

class DeviceInfo{
	public float density ;
	public String model  ;
	public String usertype;
	public String manufactor;
	public String venderIDF;
	public String deviceIFA;
	public String macAll ;
	public String systemLanguage;
	public String OpenUDID;
	public String carrierName;
	public String MCC;
	public String MNC;
	public String deviceID;
	public String country_code;
	public String gameVersion;
	public String mobileId;
	
	public  String osVersion;
	public  String osName;
	    
	public String mac0;
	public String udid;
}
