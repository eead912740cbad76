/*
 * Base for managers that are both Android Handlers and lifecycle observers. Each construction
 * inserts the instance into a static list kept in ascending priority. notifyMgr walks that list
 * from the end, so higher priorities hear lifecycle commands first, and a KFlags entry keyed "cmd"
 * plus the code stops the walk. Commands aimed at one manager go through callAction, which refuses
 * until mInited is true. callAction2 then posts a Message carrying KMessageParams to the
 * subclass's handleMessage. Names set by setUnityParams are used when sending results back through
 * UnityTool.
 */
package com.solberen.lab.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * The no-argument Handler constructor binds to the constructing thread's Looper, so posted
 * messages run on that thread and construction fails on a thread without a Looper.
 */
abstract public class KBaseMgr extends Handler {

    /**
     * Shared by every manager in the process; sorted by ascending _priority at insertion time.
     */
    private    static ArrayList<KBaseMgr> _mgrs= new ArrayList<KBaseMgr>();

    protected int _priority;
    protected boolean mInited=false  ;
	protected String unityObj;
    protected String unityFunc;

    protected Activity _activity;

    public KBaseMgr(){
        // registry current mgr to mgr list
        _priority=5;
        addToActivityObserver();
    }

    public Activity getActivity(){
        if(_activity==null)
            _activity= UnityTool.getActivity();
        return _activity;
    }

    public void onInit(){
    }

	public void onInit(int appId){
	}

	/**
	 * Guards public use only; internal code that must run before initialization calls callAction2
	 * directly.
	 */
	public void callAction(int action,Object[] strings) throws Exception{
		// JUST CHECK : init firstlyt then next step
		if(mInited==false){
			throw new Exception("You shoud call init() first before you use it.");
		}
		callAction2(action,strings);
	}

    /**
     * obtainMessage takes a pooled Message already targeted at this handler, and sendToTarget
     * queues it; strings may be null, giving an empty parameter set.
     */
    protected void callAction2(int action,Object[] strings){
        KMessageParams kp=new KMessageParams(strings);
        Message msg=obtainMessage();
        msg.what=action;
        msg.obj=kp;
        msg.sendToTarget();
    }
    
    public void setUnityParams(String sceneName,String cbName)
    {
    	unityObj=sceneName;
    	unityFunc=cbName;
    }

    /**
     * e.g. res 3 with data "ok" sends "3:ok".
     */
    public void callUnity(int res,String data){
    	sendUnityMessage(res+":"+data);
    }

    public void sendUnityMessage(String data){
    	UnityTool.UnitySendMessage(unityObj, unityFunc, data);
    }

    // ----------------------------------- ACTIVITY LIFECICLE ----------------------------------------------

    protected void onCreate(Bundle savedInstanceState){

    }

    protected void onStart(){

    }
    protected void onRestart(){

    }
    protected void onStop(){

    }

    protected void onBackPressed(){

    }

    protected void onDestroy(){

    }

    protected void onNewIntent(Intent intent){

    }


    protected void onPause() {
    }

    protected void onResume() {
    	
    }

    protected void onConfigurationChanged(Configuration newConfig){

    }

    protected void onWindowFocusChanged(boolean hasFocus){
    	
    }

    protected void onActivityResult(int requestCode,int resultCode, Intent intent){

    }

    // ----------------------------------- COMMAND CATCHRER ----------------------------------------------

    // ACTIVITY EVENT CHOSER HERE
    protected void notifyCmd(int cmd,KMessageParams kp){
        // kp is null when notifyMgr received no extra arguments, so only argument-free commands
        // are safe to send that way.
        switch(cmd){
            case BaseConst.CMD_onNewIntent   : onNewIntent((android.content.Intent)kp.getObject(0));break;
            case BaseConst.CMD_onPause       : onPause();break;
            case BaseConst.CMD_onResume      : onResume();break;
            case BaseConst.CMD_onConfigurationChanged : onConfigurationChanged((Configuration)kp.getObject(0));break;
            case BaseConst.CMD_onWindowFocusChanged   : onWindowFocusChanged(kp.getBoolean());break;
            case BaseConst.CMD_onDestroy     : onDestroy();break;
            case BaseConst.CMD_onCreate      : onCreate((android.os.Bundle)kp.getObject(0));break;
            case BaseConst.CMD_onActivityResult : onActivityResult(kp.getInt(0),kp.getInt(1),(android.content.Intent)kp.getObject(2));break;
            case BaseConst.CMD_onStart          : onStart();break;
            case BaseConst.CMD_onRestart        : onRestart();break;
            
            case BaseConst.CMD_onStop           : onStop();break;
            case BaseConst.CMD_onBackPressed    : onBackPressed();break;
            default:break;
        }
    }

    public void addToActivityObserver(){
        addToActivityObserver(5);
    }

    /**
     * Inserts before the first manager whose priority is not lower. With priorities [3,5,7],
     * adding 5 stops at index 1 and gives [3,5new,5,7]; walking from the end, the older 5 is
     * therefore notified before the new one. A manager already in the list is skipped and keeps
     * its old priority.
     */
    public void addToActivityObserver(int priority){
        if(!_mgrs.contains(this)){
            int ni=0,ti=_priority= priority;
            for(;ni<_mgrs.size()&&_mgrs.get(ni)._priority<ti;ni++){;}
            _mgrs.add(ni,this);
        }
    }

    public static void notifyMgr(int what,Object ...obs)
    {
    	KMessageParams msg = null;
    	// With no extras msg stays null and each manager receives null.
    	if(obs!=null&&obs.length>0)
    	{
    		msg = KMessageParams.Init(obs);
    	}
        for (int ni=_mgrs.size()-1;ni>=0;ni--) {
            KBaseMgr mgr=_mgrs.get(ni);
            try{
            	// Every manager reads the same params object, so the cursor is rewound before each
            	// one.
            	if(msg!=null)msg.resetOffset();
                mgr.notifyCmd(what,msg);
            }catch(Exception e){
                e.printStackTrace();
            }
            // A manager stops propagation by pushing "cmd" plus the code, e.g. "cmd1002" for
            // onPause, during its handler; popping removes it, so the stop applies to this one
            // notify only.
            Object break_key = KFlags.popV("cmd"+what);
            if(break_key!=null)break;
        }
    }

}
