/*
 * Result sent back to the host: an action code, the current text and optional extra data,
 * serialized to JSON by jsonString.
 */
package com.solberen.lab.newInput;

import com.solberen.lab.core.JSONHelper;

class KInputResult {
	public int action;
	public String inputText;
	public KExtraData extraData;
	
	public KInputResult() {

	}
	
	public KInputResult(int action, String inputText, KExtraData extraData) {
		this.action = action;
		this.inputText = inputText;
		this.extraData = extraData;
	}
	
	public String jsonString() {
		return JSONHelper.toJSON(this);
	}
}
