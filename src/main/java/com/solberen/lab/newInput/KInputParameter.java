/*
 * Settings for the native text field, filled from JSON through JSONHelper. parameterFromJSON then
 * calls patchDefault, which turns negative sentinels into defaults, adds the password and
 * autocorrect flags to inputType, and replaces null strings with empty ones, so the view can use
 * every field directly.
 */
package com.solberen.lab.newInput;

import android.text.InputType;
import android.view.Gravity;

import com.solberen.lab.core.JSONHelper;

import org.json.JSONException;

public class KInputParameter {
	
	public int x;
	public void setX(int x) {
		this.x = x;
	}
	
	public int y;
	public void setY(int y) {
		this.y = y;
	}
	
	public int width;
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int height;
	public void setHeight(int height) {
		this.height = height;
	}
	
	public String text;
	public void setText(String text) {
		this.text = text;
	}
	
	public String hintText;
	public void setHintText(String hintText) {
		this.hintText = hintText;
	}
	
	public int cursorIndex;
	public void setCursorIndex(int cursorIndex) {
		this.cursorIndex = cursorIndex;
	}
	
	public int maxChars;
	public void setMaxChars(int maxChars) {
		this.maxChars = maxChars;
	}
	
	public int fontSize;
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	/**
	 * Colors are long so unsigned ARGB values such as 0xFFFF0000 (4294901760) fit; the view casts
	 * them to int, keeping the low 32 bits, which here gives -65536.
	 */
	public long fontColor;
	public void setFontColor(long fontColor) {
		this.fontColor = fontColor;
	}
	
	public long cursorColor;
	public void setCursorColor(long cursorColor) {
		this.cursorColor = cursorColor;
	}
	
	public long backgroundColor;
	public void setBackgroundColor(long backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public boolean singleLine;
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}
	
	/**
	 * Android InputType bits; the view ORs these onto the plain text class.
	 */
	public int inputType;
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	
	/**
	 * IME action, which the view applies only to single-line fields.
	 */
	public int inputAction;
	public void setInputAction(int inputAction) {
		this.inputAction = inputAction;
	}
	
	public int textAlign;
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}
	
	public boolean keepPosition;
	public void setKeepPosition(boolean keepPosition) {
		this.keepPosition = keepPosition;
	}
	
	public boolean finishWhileTouchOut;
	public void setFinishWhileTouchOut(boolean finishWhileTouchOut) {
		this.finishWhileTouchOut = finishWhileTouchOut;
	}
	
	public boolean finishWhileClickDone;
	public void setFinishWhileClickDone(
			boolean finishWhileClickDone) {
		this.finishWhileClickDone = finishWhileClickDone;
	}
	
	public boolean clearAfterClickDone;
	public void setClearAfterClickDone(boolean clearAfterClickDone) {
		this.clearAfterClickDone = clearAfterClickDone;
	}
	
	public boolean isPassword;
	public void setPassword(boolean password) {
		isPassword = password;
	}
	
	public boolean autoCorrect;
	public void setAutoCorrect(boolean autoCorrect) {
		this.autoCorrect = autoCorrect;
	}
	
	/**
	 * Call it after all fields are set; repeating it changes nothing more, since the ORs and the
	 * replacements give the same result again.
	 */
	public void patchDefault() {
		if( isPassword ) { 
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD; 
		}
		
		if( autoCorrect ) { 
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT; 
		}
		
		if( text == null ) { text = ""; }
		if( hintText == null ) { hintText = ""; }
		// A negative index means the end of the text: for "abc", -1 becomes 3.
		if( cursorIndex < 0 ) { cursorIndex = text.length(); cursorIndex = cursorIndex < 0 ? 0 : cursorIndex; }
		// Left for single line, no gravity otherwise.
		if( textAlign < 0 ) { if(singleLine) { textAlign = Gravity.LEFT; } else {textAlign = Gravity.NO_GRAVITY;} }
		// Negative means no limit; zero makes the view skip the length filter.
		if( maxChars < 0 ) { maxChars = Integer.MAX_VALUE; }
	}
	
	/**
	 * Returns null when parsing throws JSONException; the stack trace is printed and nothing is
	 * rethrown.
	 */
	public static KInputParameter parameterFromJSON(String json) {
		KInputParameter res = null;
		try {
			res = JSONHelper.parseObject(json, KInputParameter.class);
			res.patchDefault();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
}
