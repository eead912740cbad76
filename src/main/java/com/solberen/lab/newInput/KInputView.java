/*
 * Transparent, title-less dialog holding one edit field that floats over the Unity view at a given
 * position. KInputAndroid's handler calls updateInput to show it with a parameter set, and
 * closeInput to hide it. The last parameter serves as the open state, with null meaning closed.
 * Results from done presses, back presses, outside touches and keyboard hiding go to KInputMgr's
 * handleNativeResult as KInputResult JSON carrying the current text.
 */
package com.solberen.lab.newInput;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solberen.lab.core.IActionHandler;
import com.solberen.lab.core.KBEditText;
import com.solberen.lab.core.UnityTool;

import java.util.Timer;
import java.util.TimerTask;

public class KInputView extends Dialog implements IActionHandler, OnEditorActionListener {

	final static String UNITY_OBJ = "KInputMgr";
	final static String UNITY_FUNC = "handleNativeResult";
	
	protected boolean onCreated = false;
	protected KInputParameter inputParameter = null;
	
	protected Window win;
	protected KBEditText kbEditText;
	public KInputView(Context context) {
		super(context);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setCancelable(true);
        // Outside touches finish the input only when finishWhileTouchOut asks (dispatchTouchEvent);
        // newer platforms would otherwise cancel the dialog on ACTION_OUTSIDE.
        setCanceledOnTouchOutside(false);

        win = getWindow();
        win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);    
        
        win.setGravity(Gravity.TOP|Gravity.LEFT);
        // Android requires window features to be requested before setContentView.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        // Lets touches outside the dialog reach the Unity view behind it.
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Delivers those outside touches as ACTION_OUTSIDE, which dispatchTouchEvent checks.
        win.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
        setContentView(UnityTool.getResId("R.layout.kinput_new"));
        
        kbEditText = (KBEditText)findViewById(UnityTool.getResId("R.id.kNewInputText"));
        kbEditText.setOnEditorActionListener(this);
        // Lets the edit text report the IME back press to handleAction.
        kbEditText.handler = this;
        
        onCreated = true;
    }
    
    public void updateInput(KInputParameter parameter) {
    	// assign parameter.
    	inputParameter = parameter;
    	
    	// show view.
    	show();
    	
    	// show() comes first because the first show runs onCreate, which creates kbEditText;
    	// setting fields before that would meet null.
    	kSetSize(inputParameter.x, inputParameter.y, inputParameter.width, inputParameter.height);
    	kbEditText.setText(inputParameter.text);
    	kbEditText.setHint(inputParameter.hintText);
    	try {
    		// setSelection throws when the index exceeds the text length, such as index 5 on
    		// "abc"; the error is printed and setup continues.
    		kbEditText.setSelection(inputParameter.cursorIndex);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	// Zero or less sets no filter; patchDefault has already turned negatives into
    	// Integer.MAX_VALUE.
    	if(inputParameter.maxChars > 0) {
			kbEditText.setFilters(new InputFilter [] {new InputFilter.LengthFilter(inputParameter.maxChars)});
    	}
    	
    	if(inputParameter.fontSize > 0) {
			kbEditText.setTextSize(inputParameter.fontSize);
    	}
		kbEditText.setTextColor((int)inputParameter.fontColor);
		kbEditText.setBackgroundColor((int) inputParameter.backgroundColor);
		// Starts from plain text, so flags from earlier calls do not stay; setSingleLine then adds
		// the multi-line flag when asked, and the OR below keeps it.
		kbEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		kbEditText.setSingleLine(inputParameter.singleLine);
		kbEditText.setInputType(inputParameter.inputType | kbEditText.getInputType());
		if(inputParameter.singleLine) {
			// Only single-line fields get the IME action; NO_EXTRACT_UI keeps the fullscreen
			// extract editor from covering the view.
			kbEditText.setImeOptions(inputParameter.inputAction | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		} else {
			kbEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		
		textAlign();

    	kShowKeyBoard(true);
    }
    
    protected void textAlign() {
		kbEditText.setGravity(inputParameter.textAlign);
    }
    
    public void closeInput() {
    	// A second close finds no parameter and does nothing.
    	if(null != inputParameter) {
    		sendResultAction(KInputResultAction.AC_INPUT_DONE, null, null);
    		kShowKeyBoard(false);
    		// hide() rather than dismiss() keeps the dialog and its views for the next
    		// updateInput.
    		inputParameter = null;
    		
    		// hide view.
    		hide();
    	}
    }
    
    @Override
    public void dismiss() {
    	kShowKeyBoard(false);
    	super.dismiss();
    }
    
    public String getInputText() {
    	return (kbEditText != null) ? kbEditText.getText().toString() : "";
    }
    
    protected void sendResultAction(int action, String inputText, KExtraData extraData) {
    	// Callers pass null to report whatever the field holds now.
    	if(inputText == null) inputText = getInputText();
    	UnityTool.UnitySendMessage(UNITY_OBJ, UNITY_FUNC, new KInputResult(action, inputText, extraData).jsonString());
    }
    
    @Override
    public void handleAction(int msgTag, Object data, Object sender) {
    	switch(msgTag) {
    	case KBEditText.AC_IME_BREAK_PRESS:
			// IME back pressed.
			imeBackPressed();
    		break;
    	}
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	boolean consume = true;
		if(actionId != EditorInfo.IME_NULL) {
    		// Acts only when the action's bits appear in the field's IME options, such as
    		// IME_ACTION_DONE (6) against options 6|IME_FLAG_NO_EXTRACT_UI; empty text reports
    		// nothing.
    		if((kbEditText.getImeOptions() & actionId) > 0) {
    			String str = getInputText();
    			if(null != str && str.length() > 0) {
			    	// With finishWhileClickDone set, nothing is sent here, and returning false
			    	// below lets the editor's default action handling run instead.
			    	if(inputParameter == null || !inputParameter.finishWhileClickDone) {
			    		sendResultAction(KInputResultAction.AC_IME_DONE, null, null);
			    		kIMEClear();
			    	}
    			}
    		}
    	}
    	if(inputParameter != null && inputParameter.finishWhileClickDone) consume = false;
		return consume;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// Closing goes through KInputAndroid so it runs as a queued handler message; the event is
    	// still dispatched normally.
    	if(inputParameter != null && inputParameter.finishWhileTouchOut && event.getAction() == MotionEvent.ACTION_OUTSIDE) {
    		// on touch out of ime dialog.
    		KInputAndroid.getInstance().closeInput();
    	}
    	return super.dispatchTouchEvent(event);
    }
    
    protected void imeBackPressed() {
    	// on backpressed.
    	closeInput();
    }
    
    private Timer kClearTimer;
    private void kIMEClear() {
    	// Runs only after a done press and only when clearAfterClickDone is set.
    	if(null == inputParameter || !inputParameter.clearAfterClickDone) return;
    	if(null == kClearTimer) {
        	kClearTimer = new Timer();
    	}
    	
		TimerTask clearTask = new TimerTask()
		{
			@Override
			public void run() 
			{
				try
				{
					// Runs on the Timer thread; sending the cleared parameter through
					// KInputAndroid moves the view update back to the handler's thread about 10 ms
					// after the press.
					inputParameter.text = "";
					KInputAndroid.getInstance().updateInput(inputParameter);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
    	
    	kClearTimer.schedule(clearTask, 10L);
    }
    
    protected void kSetSize(int x, int y, int width, int height) {
        // Set position and size:
        Window win = getWindow();
        // Coordinates are offsets from the window's top-left corner, since onCreate set gravity
        // TOP|LEFT.
        WindowManager.LayoutParams wp = win.getAttributes();
        wp.width   = width;
        wp.height  = height;
        wp.x       = x;
        wp.y       = y;
        win.setAttributes(wp);        
    }
    
    protected boolean keyboardShowed = false;
    protected void kShowKeyBoard(boolean show) {
    	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(show) {
			// Focus comes first because showSoftInput acts on the focused view.
			kbEditText.requestFocus();
			imm.showSoftInput(kbEditText, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            keyBoardWillShow();
    	}else{
        	imm.hideSoftInputFromWindow(kbEditText.getWindowToken(), 0);
        	kbEditText.clearFocus();
        	keyBoardWillHide();
    	}
    	keyboardShowed = show;
    }
    
    protected void keyBoardWillShow() {
    }
    
    /**
     * Every keyboard hide, including those from closeInput and dismiss, reports AC_INPUT_DONE with
     * the current text.
     */
    protected void keyBoardWillHide() {
    	sendResultAction(KInputResultAction.AC_INPUT_DONE, null, null);
    }
}
