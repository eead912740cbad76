/*
 * Singleton that forwards calls to a single SolberenInputDialog by posting Messages to itself;
 * handleMessage then applies them in posting order on this Handler's Looper. Arguments travel in a
 * Bundle under fixed keys, or in arg1 when there is only one int. getKeyBoardString and
 * getKeyBoardHeight skip the queue and read the dialog directly. The dialog is created once, in
 * the constructor, with the activity from UnityTool.
 */
package com.solberen.lab.input;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solberen.lab.core.UnityTool;

public class SolberenKeyBoardMgr extends Handler {
	protected String sHandler = "";
	static final int OPEN = 1;
	static final int CLOSE = 2;
	static final int SET_STRING = 3;
	static final int SET_COLOR = 4;
	static final int SET_TYPE = 5;
	static final int SET_IMEOPTION = 6;
	static final int ON_TEST = 7;
	static final int SET_ACTIONBUTTON = 9;
	protected SolberenInputDialog dialog;
	
	static SolberenKeyBoardMgr instance;
	
	/**
	 * The first call creates the instance. The no-argument Handler constructor binds it to the
	 * caller's Looper, so that first call must come from a thread that has one, such as the main
	 * thread.
	 */
	public static SolberenKeyBoardMgr getInstance() {
		if(instance == null) {
			instance = new SolberenKeyBoardMgr();
		}
		return instance;
	}
	
	protected SolberenKeyBoardMgr() {
		Activity activity = UnityTool.getActivity();
		dialog = new SolberenInputDialog(activity);
		// The owner activity links the dialog to the Unity activity it was built with.
		dialog.setOwnerActivity(activity);
	}


	public void setCurrentHandler(String handler) {
		this.sHandler = handler;
	}
	
	/**
	 * The Bundle keys written here must match the keys read in handleMessage; a missing key reads
	 * back as 0 or false.
	 */
	public void openKeyBoard(int px,int py,int width,int height,boolean singleLine,int align) {
		Message msg = obtainMessage();
		msg.what = OPEN;
		Bundle data = new Bundle();
		data.putInt("px", px);
		data.putInt("py", py);
		data.putInt("width", width);
		data.putInt("height", height);
		data.putBoolean("singleLine", singleLine);
		data.putInt("align", align);
		msg.setData(data);
		msg.sendToTarget();
	}
	public void closeKeyBoard() {
		Message msg = obtainMessage();
		msg.what = CLOSE;
		msg.sendToTarget();
	}
	
	public void setColorAndSize(int backGroundColor,int fontColor,int size) {
		Message msg = obtainMessage();
		msg.what = SET_COLOR;
		Bundle data = new Bundle();
		data.putInt("bgColor", backGroundColor);
		data.putInt("fontColor", fontColor);
		data.putInt("size", size);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	public void setKeyBoardString(String text,String hint) {
		Message msg = obtainMessage();
		msg.what = SET_STRING;
		Bundle data = new Bundle();
		data.putString("text", text);
		data.putString("hint", hint);
		msg.setData(data);
		msg.sendToTarget();
	}
	

	/**
	 * A single int fits in arg1, so no Bundle is built.
	 */
	public void setImeOptions(int imeOptions) {
		Message msg = obtainMessage();
		msg.what = SET_IMEOPTION;
		msg.arg1 = imeOptions;
		msg.sendToTarget();
	}

	
	public void setInputType(int type) {
		Message msg = obtainMessage();
		msg.what = SET_TYPE;
		msg.arg1 = type;
		msg.sendToTarget();
	}
	
	public void showActionButton(boolean show,String text,int width,int height)
	{
		Message msg = obtainMessage();
		msg.what = SET_ACTIONBUTTON;
		Bundle data = new Bundle();
		data.putBoolean("show", show);
		data.putString("text", text);
		data.putInt("width", width);
		data.putInt("height", height);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	public void onTest()
	{
		Message msg = obtainMessage();
		msg.what = ON_TEST;
		msg.sendToTarget();
	}
	
	/**
	 * This is read directly rather than through the queue, so a SET_STRING message still waiting
	 * in the queue is not yet reflected.
	 */
	public String getKeyBoardString() {
		return  dialog.getKeyBoardString();
	}
	
	public int getKeyBoardHeight() {
		return  dialog.getKeyBoardHeight();
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		// getData returns an empty Bundle when none was set, so codes without arguments, such as
		// CLOSE, are also safe here.
		Bundle data = msg.getData();
		switch (msg.what) {
		case OPEN:
			dialog.openKeyBoard(data.getInt("px"), data.getInt("py"), data.getInt("width"), data.getInt("height"), data.getBoolean("singleLine"), data.getInt("align"));
			break;
		case CLOSE:
			dialog.closeKeyBoard();
			break;
		case SET_COLOR:
			dialog.setColorAndSize(data.getInt("bgColor"), data.getInt("fontColor"), data.getInt("size"));
			break;
		case SET_TYPE:
			dialog.setInputType(msg.arg1);
			break;
			
		case SET_STRING:
			dialog.setKeyBoardString(data.getString("text"), data.getString("hint"));
			break;
		case SET_IMEOPTION:
			dialog.setImeOptions(msg.arg1);
			break;
		case ON_TEST:
			dialog.onTest();
			break;
		case SET_ACTIONBUTTON:
			dialog.showActionButton(data.getBoolean("show"), data.getString("text"),data.getInt("width"),data.getInt("height"));
			break;
		// Unknown codes are dropped without effect.
		default:
			break;
		}
	}
	

	

}
