/*
 * Singleton Handler that turns input requests into messages, so the dialog is updated and closed
 * on this handler's looper thread in call order. A message with what 1 carries a parameter to
 * show, and what 2 closes the input.
 */
package com.solberen.lab.newInput;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.solberen.lab.core.UnityTool;

public class KInputAndroid extends Handler {

	private static KInputAndroid _instance = null;
	
	public static KInputAndroid getInstance() {
		if(null == _instance) {
			_instance = new KInputAndroid();
		}
		return _instance;
	}
	
	protected KInputView inputView;
	protected KInputAndroid() {
		// Needs the Unity activity to exist when the instance is first requested.
		Activity activity = UnityTool.getActivity();
		inputView = new KInputView(activity);
	}
	
	public void updateInput(String jsonStr) {
		// A JSON string that fails to parse yields null, which the next overload drops.
		KInputParameter parameter = KInputParameter.parameterFromJSON(jsonStr);
		updateInput(parameter);
	}
	
	public void updateInput(KInputParameter parameter) {
		if(null == parameter) return;
		
		Message msg = this.obtainMessage();
		msg.what = 1;
		msg.obj = parameter;
		msg.sendToTarget();
	}
	
	public void closeInput() {
		Message msg = this.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}
	
	public String getInputText() {
		return inputView.getInputText();
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			inputView.updateInput((KInputParameter)msg.obj);
			break;
		case 2:
			inputView.closeInput();
			break;
		}
	}
}
