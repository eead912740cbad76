/*
 * Shows a borderless, transparent dialog with one text field and an optional button at screen
 * coordinates set by the caller, and reports input to the Unity object solberenInputMgr through
 * nativeCallback as "type:actionId:text" messages. show raises the soft keyboard and starts a
 * NotifyThread that reports the field's screen Y. hide lowers the keyboard, stops that thread and
 * sends the current text as AC_ENTER with action 0. IME actions arrive through onEditorAction, and
 * the KBEditText's IME back press arrives through handleAction; both end in sendToUnity. The
 * notifyThread field is both the poller handle and the sign that the dialog is open, so hide does
 * nothing unless show ran before it.
 */
package com.solberen.lab.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberen.lab.core.IActionHandler;
import com.solberen.lab.core.KBEditText;
import com.solberen.lab.core.KLinearLayout;
import com.solberen.lab.core.UnityTool;

/**
 * The dialog is its own editor-action, click and action handler, so every input event from the
 * field and the button ends up in this object.
 */
public class SolberenInputDialog extends Dialog implements TextView.OnEditorActionListener,View.OnClickListener,IActionHandler
{
	protected KLinearLayout inputCon;
	protected EditText inputText;
	protected Button actionButton;
	
	protected int keyboardHeight = 0;
	protected String cacheStr = "";
	protected int inputTye = -1;
	
	/**
	 * Receives the outcome of the show and hide soft-input requests; only onTest reads it.
	 */
	protected IMMResult immResult = new IMMResult();
	
	public final static String UNITY_OBJECT_NAME = "solberenInputMgr";
	public final static String UNITY_FUNC_NAME = "nativeCallback";
	
	/**
	 * These codes are the first field of every message sent to Unity.
	 */
	public final static int AC_ENTER = 1;
	public final static int AC_HEIGHT_CHANGE = 2;
	public final static int AC_TEXT_CHANGE = 3;
	public final static int AC_USER_ENTER = 4;
	
	/**
	 * Set by show through startNotify and cleared by hide through endNotify; hide checks it to
	 * tell whether the dialog is open.
	 */
	protected NotifyThread notifyThread = null;
	/**
	 * The views are built here, before onCreate, so the manager's setters can change the field and
	 * button before the first show.
	 */
	public SolberenInputDialog(Context context)
	{
		super(context);
		inputCon = new KLinearLayout(context);
		inputCon.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		inputText = new KBEditText(context);
		// the IME back press reaches handleAction as AC_IME_BREAK_PRESS
		((KBEditText) inputText).handler = this;
		inputText.setPadding(0, 0, 0, 0);
		inputCon.addView(inputText);
		inputText.setOnEditorActionListener(this);
		
		actionButton = new Button(context);
		inputCon.addView(actionButton);
		actionButton.setOnClickListener(this);
		
	}
	
	/**
	 * Only logs window attributes, container and field geometry, whether the IME accepts text, and
	 * the last IMM result; it changes no state.
	 */
	public void onTest()
	{
		int[] p = new int[2];
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		Log.i("KK","WIN :" + lp.x + ", " + lp.y + " size:" + lp.width + " * " + lp.height + " Layout:" + lp.toString() );
		Log.i("KKK","inputCon Rect:" + inputCon.getWidth() + "*" + inputCon.getHeight() + " Padding:" + inputCon.getPaddingLeft() + "," + inputCon.getPaddingTop() +" LeftAndTop:" + inputCon.getLeft() + "," + inputCon.getTop());
		
		inputText.getLocationOnScreen(p);
		Log.i("KK","input onSreen:" + p[0] + " , " + p[1]);
		inputText.getLocationInWindow(p);
		Log.i("KK","input onWindow:" + p[0] + " , " + p[1]);
		logView(inputText,"inputText");
		InputMethodManager imm = (InputMethodManager) UnityTool.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			Log.i("K", "Software Keyboard was shown"); 
		} else {
			Log.i("K", "Software Keyboard was not shown"); 
		}
		
		int res = immResult.getResult();
		Log.i("KKKK", "IMMRESULT:" + res );
	}
	
	protected void logView(View v,String name)
	{
		Log.i("KKK",name + "Rect:" + v.getWidth() + "*" + v.getHeight() + " Padding:" + v.getPaddingLeft() + "," + v.getPaddingTop()+" LeftAndTop:" + v.getLeft() + "," + v.getTop());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window win = getWindow();
		win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		// requestFeature must run before setContentView, or Android throws.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		win.setBackgroundDrawableResource(android.R.color.transparent);
		// Touches outside the dialog pass through to the activity behind it.
		win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputText.setGravity(Gravity.CENTER_VERTICAL);
		inputText.setSingleLine();
		
		setContentView(inputCon);
		
		// The keyboard is requested again once the window is actually visible, because the request
		// made in show can come before the window has focus.
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				showKeyboard(true);
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {		
				showKeyboard(false);
			}
		});
	};
	
	/**
	 * true focuses the field, then asks for the keyboard and also forces it with toggleSoftInput;
	 * false hides it through the field's window token and then drops focus.
	 */
	protected void showKeyboard(boolean b)
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(b)
		{
			inputText.requestFocus();
			imm.showSoftInput(inputText, 0,immResult);
			 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		else
		{
		   imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0,immResult);
		   inputText.clearFocus();
		}
		
	}
	/**
	 * Back goes through hide rather than dismiss, so the dialog stays reusable and Unity still
	 * gets the final text with action 0.
	 */
	@Override
	public void onBackPressed()
	{
		closeKeyBoard();
	}
	
	@Override
	public void onClick(View v)
	{
		onTest();
	
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean b = false;
		// the action configured through setImeOptions is reported as a user enter
		if(actionId != EditorInfo.IME_ACTION_UNSPECIFIED && actionId == (inputText.getImeOptions() & EditorInfo.IME_MASK_ACTION))
		{
			sendToUnity(AC_USER_ENTER,actionId);
			b = true;
		}
		else
		{
			switch (actionId)
			{
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_SEND:
					inputDone(actionId);
					b = true;
					break;
			}
		}
		// For any other action this returns false, so the widget applies its default handling.
		return b;
	}
	
	public void unitySendMessage(String msg)
	{
		unitySendMessage(UNITY_OBJECT_NAME,UNITY_FUNC_NAME,msg);
	}
	
	public void unitySendMessage(String obj,String func,String msg)
	{
		UnityTool.UnitySendMessage(obj,func,msg);
	}
	
	/**
	 * A width or height of zero or less keeps the current value. The cast throws unless the view
	 * carries LinearLayout.LayoutParams.
	 */
	protected void setViewSize(View view,int width,int height)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
		if(width > 0)lp.width = width;
		if(height > 0)lp.height = height;
		view.setLayoutParams(lp);
	}
	
	/**
	 * Only the field is resized. With LEFT|TOP gravity the window's x and y are offsets from the
	 * screen's left and top edges.
	 */
	protected void setRect(int px,int py,int width,int height)
	{
		if(inputCon != null)
		{
			setViewSize(inputText,width,height);
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			wmlp.x = px;wmlp.y = py;
			wmlp.gravity =  Gravity.LEFT | Gravity.TOP;
			getWindow().setAttributes(wmlp);
		}
	}
	
	public void showActionButton(boolean show,String text,int width,int height)
	{
		if(show)
		{
			// The parent check stops the button from being added twice; setViewSize needs it
			// attached to have layout params.
			if(actionButton.getParent() == null)
			{
				inputCon.addView(actionButton);
			}
			actionButton.setText(text);
			setViewSize(actionButton,width,height);
		}
		else
		{
			if(actionButton.getParent() != null)
			{
				inputCon.removeView(actionButton);
			}
		}
	}
	
	public void openKeyBoard(int px,int py,int width,int height,boolean singleLine,int align)
	{
		// show runs first, so the window and keyboard exist before position, size and alignment
		// are applied.
		show();
	    setRect(px,py,width,height);
	    inputText.setSingleLine(singleLine);
	    int autoAlign;
	    if(singleLine)
	    {
	    	autoAlign = Gravity.CENTER_VERTICAL;
	    }
	    else
	    {
	    	autoAlign = Gravity.LEFT;
	    }
	    // align 0 with singleLine true gives CENTER_VERTICAL, and with singleLine false gives
	    // LEFT; any positive align is used as given.
	    if(align > 0)
	    {
	    	inputText.setGravity(align);
	    }
	    else
	    {
	    	inputText.setGravity(autoAlign);
	    }
	}
	
	public void closeKeyBoard()
	{
		hide();
	}
	
	public void setInputType(int type)
	{
		// A negative type leaves the current input type unchanged.
		if(type >= 0)
		{
			if(inputText != null)inputText.setInputType(type);
			else inputTye = type;
		}
	}
	
	public void setKeyBoardString(String text,String hint)
	{
		if(inputText != null)
		{
			// Non-empty text puts the cursor after its last character and keeps the old hint; null
			// or empty text clears the field and shows the hint instead.
			if(text != null && text.length() > 0)
			{
				inputText.setText(text);
				inputText.setSelection(text.length());
			}
			else
			{
				inputText.setHint(hint);
				inputText.setText("");
			}
			
		}
		else cacheStr = text;
	}

	public void setColorAndSize(int backGroundColor,int fontColor,int size)
	{
		inputText.setBackgroundColor(backGroundColor);
		inputText.setTextColor(fontColor);
		// A size of zero or less keeps the current size; setTextSize takes the value in sp.
		if(size > 0)inputText.setTextSize(size);
	}
	
	public void setImeOptions(int imeOptions)
	{
		inputText.setImeOptions(imeOptions);
	}
	
	public int getKeyBoardHeight()
	{
		return keyboardHeight;
	}
	
	public String getKeyBoardString()
	{
		return inputText.getText().toString();
	}
	
	
	@Override
	public void show()
	{
		super.show();
		showKeyboard(true);
		startNotify();
	}
	/**
	 * Because endNotify clears notifyThread, a second hide, such as a repeated back press, sends
	 * nothing more.
	 */
	@Override
	public void hide() {
	
		if(notifyThread != null) {
			super.hide();
			showKeyboard(false);
			endNotify();
			// Action 0 marks a close without an editor action, such as back, CLOSE or an IME back
			// press.
			inputDone(0);
		}
	}

	@Override
	public void handleAction(int action,Object data,Object sender)
	{
		// Any action other than the IME back press is ignored.
		switch (action)
		{
			case KBEditText.AC_IME_BREAK_PRESS:
			{
				closeKeyBoard();
				break;
			}
		}
	}
	
	protected void startNotify()
	{
		// At most one poller runs at a time; repeated show calls reuse it.
		if(notifyThread == null)
		{
			notifyThread = new NotifyThread(inputText);
			notifyThread.start();
		}
	}
	
	protected void endNotify()
	{
		if(notifyThread != null)
		{
			// cancel only clears the flag, so a poll that is already asleep still runs once more
			// and may report a final Y change.
			notifyThread.cancel();
			notifyThread = null;
		}
	}
	
	/**
	 * For example, action 0 with the text "abc" sends "1:0:abc".
	 */
	protected void inputDone(int actionId)
	{
		sendToUnity(AC_ENTER, actionId,getKeyBoardString());
	}

	protected void sendToUnity(int type,int actionId)
	{
		sendToUnity(type,actionId,getKeyBoardString());
	}
	
	// message format: "type:actionId:text"
	protected void sendToUnity(int type,int actionId,String text)
	{
		String s = ":" + actionId + ":";
		unitySendMessage(type + s + text);
	}
	
	
		
}
