/*
 * Shows a bottom-anchored, non-modal dialog with a chat input field, a send button and an optional
 * sliding toggle panel, and reports each user action to a Unity object as a string "id:payload".
 * onCreate sets up the window, then initComponents finds views by tag, then uiCreated wires the
 * listeners; the later steps use the views found earlier, so the order matters. show starts a
 * NotifyThread, whose events come back through handleAction, and hide and dismiss stop it. Slide
 * tweens record the target margins first and apply them only when the animation ends, then resize
 * the window to fit.
 */
package com.solberen.lab.chat;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solberen.lab.core.IActionHandler;
import com.solberen.lab.core.KBEditText;
import com.solberen.lab.core.UnityTool;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class KChatBar extends KChatDialog implements View.OnClickListener, IActionHandler,TextView.OnEditorActionListener
,View.OnTouchListener,Animation.AnimationListener
{
	/**
	 * When false, show() starts no NotifyThread, so no position-change messages reach Unity.
	 */
	public boolean useNotifyThread=true;
	/**
	 * When true, sending hides the keyboard and onEditorAction returns false, so the editor's
	 * default action also runs.
	 */
	protected boolean bHideWithSend=false;
	protected boolean bAutoClear=true;
	protected boolean bHideTouchOut=false;
	
	protected Window win;
	protected KBEditText kInputText;
	protected RelativeLayout.LayoutParams tweenLayoutParams;

	protected ViewGroup kMainContainer;
	public static View sToggleContainer;
	protected ViewGroup kToggleContainer;
	
	protected Button kSendButton;
	protected Button kToggleButton;

	/**
	 * Target object and method for every message sent by callUnity, set through kSetUnityParams.
	 */
	protected String UnityObj;
	protected String UnityFunc;
	private Timer kClearTimer;
	
	protected NotifyThread notifyThread=null;
	public static final int DEF_INPUT_MODE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	/**
	 * Starts as pan only; kShow rebuilds it and adds STATE_HIDDEN when the bar opens without a
	 * keyboard.
	 */
	protected int softInputMode=DEF_INPUT_MODE;
	protected boolean keyboardShowed=false;
	
	/**
	 * Ids used as the prefix of each message; for example, pressing send with the text "hi" sends
	 * "1:hi", and any other tagged button sends "5:" plus its tag.
	 */
	final int AC_BTN_SEND=1;
	final int AC_IME_SEND=4;
	final int AC_IME_BACK_PRESS=2;
	final int AC_CHATBAR_BACK_PRESS=3;
	final int AC_PLUSBTN=5;
	final int AC_POS_CHANGED=6;
	final int AC_KEYBOARD_SHOWED=7;
	final int AC_KEYBOARD_HIDDEN=8;
	final int AC_ON_RESUME=9;
	final int AC_TOGGLE_TWEEN_END=10;
	final int AC_DISMISS=11;
	
	protected boolean inited=false;
	
	protected boolean autoToogle=true;
	/**
	 * toggleTime is in seconds, and times 1000 it gives the tween duration in milliseconds;
	 * togglePercent is the share of the panel width that slides off screen when hidden.
	 */
	protected float toggleTime=0.2f;
	protected float togglePercent=0.87f;
	/**
	 * A negative id marks a tween whose end is not reported to Unity.
	 */
	protected int curTweenId=0;
	/**
	 * True when a tween targets a left edge at or to the right of minus half the panel width,
	 * which means the panel ends mostly visible.
	 */
	protected boolean willOut=false;
	protected boolean isTween=false;
	
	protected HashMap<String, Button> buttonDictionary=new HashMap<String, Button>();
	public static String barResString="chatbar";

	static final String TAG = "KCHAT";
	public KChatBar(Context context)
	{
		super(context);
	}


	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setCancelable(true);
		win=getWindow();
		
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM|Gravity.LEFT);
        // requestFeature must run before setContentView, which is called in initComponents below,
        // or the platform throws.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        // Not-touch-modal lets touches outside the bar reach the windows behind it;
        // watch-outside-touch delivers those touches here as ACTION_OUTSIDE for
        // dispatchTouchEvent.
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        win.setFlags(
        		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        		, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        win.setSoftInputMode(softInputMode);
        initComponents();
        uiCreated();
        // MATCH_PARENT is negative, so kSetSize takes the display width; a height of 0 keeps the
        // window's current height.
        kSetSize(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        if(kToggleContainer!=null)
        {
			tweenLayoutParams=(RelativeLayout.LayoutParams)kToggleContainer.getLayoutParams();
			// A 10 ms tween to the panel's own margin applies its starting position through
			// onAnimationEnd, which also reports a tween end with id 0.
			kTweenToggleContainer(0,tweenLayoutParams.leftMargin , 0.01f);
		}
	}
	
	/**
	 * Last logged hit-rect centre, shared across instances; -1 means nothing has been logged yet.
	 */
	static int CY=-1;
	
	protected void initComponents()
	{
		setContentView(UnityTool.getResId("R.layout."+barResString));
		// The decor view's first child is the inflated layout root, and it becomes the container
		// searched for tagged views.
		kMainContainer=(ViewGroup)((ViewGroup) win.getDecorView()).getChildAt(0);
		kSendButton=(Button)kMainContainer.findViewWithTag("kTagSendButton");
		// The send button and input field must exist in the layout; the toggle button and
		// container are optional and stay null when absent.
		kInputText=(KBEditText)kMainContainer.findViewWithTag("kTagInputText");
		
		View view=null;
		view=kMainContainer.findViewWithTag("kTagToggleButton");
		if(view!=null)
		{
			kToggleButton=(Button)view;
		}

		view=kMainContainer.findViewWithTag("kTagToggleContainer");
		if(view!=null)
		{
			
			kToggleContainer=(ViewGroup)view;
			// The static copy holds the panel of the most recently created bar.
			sToggleContainer=kToggleContainer;
		}
		
		kInputText.setOnTouchListener(this);
		inited=true;
	}
	
	protected void uiCreated()
	{
        // The two values occupy separate bits, so adding them equals OR-ing them.
        kInputText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI+EditorInfo.IME_ACTION_SEND);
        kInputText.handler=this;
        kInputText.setOnEditorActionListener(this);

		kInputText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void afterTextChanged(Editable s){kOnTextChanged();}
		});
		
		iterViewGroup(kMainContainer);
		
	}

	protected void kOnTextChanged()
	{
		String str=this.kGetInputText();
		// Keeps send disabled while the field is empty.
		this.kSendButton.setEnabled(str!=null && str.length()>0);
	}

	/**
	 * Walks the view tree depth first; each Button found must carry a tag, since the tag's string
	 * is its dictionary key and the suffix of its click message.
	 */
	protected void iterViewGroup(ViewGroup vg)
	{
		if(vg!=null)
		{		 
			int n=vg.getChildCount();
			for(int i=0;i<n;++i)
			{
				View view=vg.getChildAt(i);
				if(view instanceof Button)
				{
					Button btn=(Button)view;
					String tag=btn.getTag().toString();
					buttonDictionary.put(tag, btn);
					btn.setOnClickListener(this);
					Log.i(TAG,"Button add Listener:"+tag);
				}
				else if(view instanceof ViewGroup)
				{
					iterViewGroup((ViewGroup) view);
				}
			}
		}
	}
	
	public void SetHint(String hint)
	{
		if(kInputText!=null)
		{
			kInputText.setHint(hint);
		}
	}

	
	public void kSetMaxChars(int num)
	{
		if(kInputText!=null)
		{
			// Replaces any existing filters with a single length limit.
			kInputText.setFilters(new InputFilter[]
					{
						new InputFilter.LengthFilter(num)
					});
		}
	}

	public void onClick(View v)
	{
		if(v== kSendButton)
		{
			// The message is built before kClear, so it carries the text being sent.
			callUnity(AC_BTN_SEND);
			kClear();
			if(bHideWithSend)kShowKeyBoard(false);
		}
		else
		{
			if(v==kToggleButton && autoToogle)
			{
				onToggle();
			}
			callUnity(AC_PLUSBTN+":"+v.getTag().toString());
		}

	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if(actionId!=EditorInfo.IME_NULL // this is for key down and up
				&& (kInputText.getImeOptions() &actionId)>0)
		{
			String str=kGetInputText();
			if(str!=null && str.length()>0)
			{
				callUnity(AC_IME_SEND);
				// Empty text sends nothing.
				kIMEClear();
			}
		}

		return !bHideWithSend;
	}

	@Override
	public void handleAction(int actionId, Object data, Object sender)
	{
		switch (actionId)
		{
			// Codes raised through IActionHandler by KBEditText and NotifyThread.
			case KBEditText.AC_IME_BREAK_PRESS:
				imeBackPressed();
				break;
			case NotifyThread.POS_CHANGED:
				callUnity(AC_POS_CHANGED+":"+data);
				break;
		}
	}
	 
	@Override
	public void onBackPressed()
	{
		 // Does not call the base handler, so back never cancels the dialog here; only the message
		 // goes out.
		 callUnity(AC_CHATBAR_BACK_PRESS);
	}

	public boolean onTouch(View v, MotionEvent event)
	{

		if(v==kInputText && event.getAction()==MotionEvent.ACTION_DOWN)
		{
			inputTextTouched();
		}
		
		return false;
	}
	
	public void kSetIMEAutoHideWithSend(boolean onOff)
	{
		bHideWithSend=onOff;
	}
	
	public void kShowKeyBoard(boolean bOn)
	{
		InputMethodManager imm=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.i("CHATBAR","show keyboard:"+bOn);
		
		if(bOn)
		{
			kInputText.requestFocus();
			// Shows the keyboard for the focused field through both showSoftInput and
			// toggleSoftInput with SHOW_FORCED.
			imm.showSoftInput(kInputText, InputMethodManager.SHOW_FORCED);  
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			keyBoardWillShow();
		}
		else
		{
			imm.hideSoftInputFromWindow(kInputText.getWindowToken(), 0);
			kInputText.clearFocus();
			// keyBoardWillHide reports a hide to Unity only if the keyboard was flagged as shown.
			keyBoardWillHide();
		}
		keyboardShowed=bOn;
	}
	
	public void kSetHideTouchOut(boolean bHide)
	{
		bHideTouchOut=bHide;
	}
	
	public void kCancelOutTouch(boolean bCancel)
	{
		if(bCancel)
		{
			// When enabled, the window becomes touch-modal, so outside touches reach this dialog
			// and cancel it; when disabled, they pass through and the dialog cannot be cancelled.
			setCanceledOnTouchOutside(true);
			setCancelable(true);
			win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}
		else
		{
			win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
	}
	
	public void kClear(boolean bClear)
	{
		if(bClear)
		{
			kSetText("");
			kInputText.requestFocus();
		}
	}

	public void kClear()
	{
		kClear(bAutoClear);
	}
	
	private void kIMEClear()
	{
		if(bAutoClear)
		{
			// The timer is created once and reused; dismiss cancels it.
			if(kClearTimer==null)kClearTimer=new Timer();

			TimerTask task = new TimerTask()
			{
				public void run()
				{
					try
					{
						// Runs on the timer's thread about 10 ms after the send and routes an
						// empty SET_TEXT through the chat manager.
						KChatMgr.getInstance().callAction(KChatMgr.getInstance().SET_TEXT, new String[]{""});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			kClearTimer.schedule(task, 10);
		}
	}
	
	public void kSetContentSize(int width, int height, boolean bAutoTileTogglePos)
	{
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) kMainContainer.getLayoutParams();
		// Non-positive sizes leave the current value unchanged.
		if(width>0)lp.width=width;
		if(height>0)lp.height=height;
		kSetSize(lp.width, lp.height);
		kMainContainer.setLayoutParams(lp);
		
		if(kToggleContainer!=null)
		{
			if(width>0)tweenLayoutParams.width=width;
			if(height>0)tweenLayoutParams.height=height;
			kToggleContainer.setLayoutParams(tweenLayoutParams);
		}
		
		if(bAutoTileTogglePos)
		{
			// Tag -1 suppresses the tween-end message; for width 400 and percent 0.87 the panel
			// moves to x -348 at once.
			kTweenToggleContainer(-1, -(int)(width*togglePercent), 0);
		}
	}
	
	public void kSetSize(int w,int h)
	{
		Window win=getWindow();
		WindowManager.LayoutParams wp=win.getAttributes();
		
		// A positive w is taken as pixels, a negative w means the full display width, and zero
		// copies the container's current width; h applies only when positive.
		if(w>0)wp.width=w;
		else if(w<0)
		{
			DisplayMetrics dm=new DisplayMetrics();
			win.getWindowManager().getDefaultDisplay().getMetrics(dm);
			wp.width=dm.widthPixels;
		}
		else
		{
			wp.width=kMainContainer.getWidth();
		}
		if(h>0)wp.height=h;
		wp.gravity=Gravity.LEFT|Gravity.BOTTOM;
		win.setAttributes(wp);
	}
	
	public void kSetUnityParams(String unityObj, String unityFunc)
	{
		UnityObj = unityObj;
		UnityFunc = unityFunc;
	}
	
	public void kSetAutoClear(boolean onOff)
	{
		bAutoClear=onOff;
	}
	
	public void kSetText(String txt)
	{
		if (kInputText != null)
		{
			kInputText.setText(txt);
			// Puts the cursor after the last character, e.g. "abc" gives selection index 3.
			if(txt.length()>0)kInputText.setSelection(kInputText.length());
		}
	}

	public void kSetButtonText(String txt)
	{
		if(kSendButton!=null)
			kSendButton.setText(txt);
	}
	
	public void kSetButtonTextWithTag(String tag, String txt)
	{
		View v=kMainContainer.findViewWithTag(tag);
		if(v!=null && v instanceof Button)
		{
			((Button)v).setText(txt);
		}
	}
	
	public void kSetButtonVisibilityWithTag(String tag, int v)
	{
		View view=kMainContainer.findViewWithTag(tag);
		if(view!=null && view instanceof Button)
		{
			view.setVisibility(v);
		}
	}
	
	public void kSetButtonEnableWithTag(String tag, boolean enabled)
	{
		View view=kMainContainer.findViewWithTag(tag);
		if(view!=null && view instanceof Button)
		{
			view.setEnabled(enabled);
		}
	}
	
	protected void onToggle()
	{
		this.onToggle(toggleTime);
	}

	protected void onToggle(float delay)
	{
		// The panel counts as hidden when more than half its width is past the left edge; for
		// width 400, a left of -348 is below -200, so it slides back to 0.
		if(kToggleContainer.getLeft()<-kToggleContainer.getWidth()/2)
		{
			kTweenToggleContainer(0,true,delay);
		}
		else
		{
			kTweenToggleContainer(0,false,delay);
		}
	}
	
	public void kSetToggleParams(boolean auto, float time, float percent)
	{
		autoToogle = auto;
		toggleTime=time;
		togglePercent=percent;
	}
	
	public void kTweenToggleContainer(int tag, boolean out, float delay)
	{
		int tox=0;
		if(!out)
		{
			// Uses the stored width, and falls back to the measured one when the layout gives 0 or
			// a negative match/wrap constant.
			int len=tweenLayoutParams.width;
			if(len<=0)len=kToggleContainer.getWidth();
			tox=-(int)(len*togglePercent);
		}
		kTweenToggleContainer(tag,tox,delay);
	}
	
	public void kTweenToggleContainer(int tag,int to_x,float delay)
	{
		Animation animation=null;
		if(kToggleContainer!=null)
		{
			// A negative delay selects the default toggleTime; for example, 0.2 s gives a 200 ms
			// animation.
			if(delay<-0.0001)delay=toggleTime;
			curTweenId=tag;
			// The translate offset is measured from where the panel currently sits.
			int dx=to_x-kToggleContainer.getLeft();
			animation = new TranslateAnimation(0,dx,0,0);
			animation.setDuration((long) (1000*delay));
			animation.setAnimationListener(this);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			
			tweenLayoutParams=(RelativeLayout.LayoutParams)kToggleContainer.getLayoutParams();		
			tweenLayoutParams.leftMargin=to_x;
			// The margins are only staged here; onAnimationEnd applies them, so the view is not
			// moved twice while the animation runs.
			tweenLayoutParams.rightMargin=-to_x;
			willOut=to_x>=-kToggleContainer.getWidth()/2;
			isTween=true;
			kToggleContainer.startAnimation(animation);
		}
	}
	
	public void onAnimationStart(Animation animation)
	{
		if(autoToogle)
		{
			if(willOut)
			{
				kInputText.setVisibility(View.VISIBLE);
				kSendButton.setVisibility(View.VISIBLE);
				// Before the panel slides in, sizes the window to the full panel width so the
				// panel is not clipped; a missing width is taken from the container and saved.
				int len=tweenLayoutParams.width;
				if(len<=0)
				{
					len=kMainContainer.getWidth();
					tweenLayoutParams.width=len;
				}
				kSetSize(len, 0);
			}
			else
			{
				kShowKeyBoard(false);
			}
		}	
	}
	
	public void onAnimationEnd(Animation animation)
	{
		// Clearing the animation drops the translate offset at the same moment the new margins
		// take effect.
		kToggleContainer.clearAnimation();
		kToggleContainer.setLayoutParams(tweenLayoutParams);
		
		if(autoToogle)
		{
			if(willOut)
			{
				kSendButton.setVisibility(View.VISIBLE);
				kInputText.setVisibility(View.VISIBLE);
				
				
			}
			else
			{
				kSendButton.setVisibility(View.INVISIBLE);
				kInputText.setVisibility(View.INVISIBLE);
				// Shrinks the window to the strip still on screen; for a container width of 400
				// and a margin of -348, the window becomes 52 px wide.
				kSetSize(kMainContainer.getWidth()+tweenLayoutParams.leftMargin, 0);
			}
		}
		
		isTween=false;
		
		if(curTweenId>=0)
			this.callUnity(AC_TOGGLE_TWEEN_END,String.valueOf(willOut));
		
		kMainContainer.invalidate();
	}

	public void onAnimationRepeat(Animation animation)
	{
		
	}
	
	public String kGetInputText()
	{
		// Returns an empty string, never null, when no field exists.
		return null!=kInputText?kInputText.getText().toString():"";
	}

	public void kSetInputEnable(boolean enable)
	{
		if(null!=kInputText)kInputText.setEnabled(enable);
	}
	
	public void kSetInputText(String txt)
	{
		if(null!=kInputText)kInputText.setText(txt);
	}
	
	public void kShow(boolean bShow, boolean bShowKeyboard)
	{
		if(bShow)
		{
			// Without a keyboard, the state flag keeps the soft input closed when the dialog gains
			// focus.
			softInputMode=bShowKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN:
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			if(win!=null)
			{
				win.setSoftInputMode(softInputMode);
			}
			show();
			keyboardShowed=bShowKeyboard;
			if(bShowKeyboard)keyBoardWillShow();
			kShowKeyBoard(bShowKeyboard);
			kOnTextChanged();
		}
		else
		{
			// Skipped before initComponents has run, since the views do not exist yet.
			if(inited)
			{
				hide();
				kShowKeyBoard(false);
			}
		}
		
	}

	public void show()
	{
		super.show();
		reLayout();
		startNotify();
	}

	public void hide()
	{

		super.hide();

		endNotify();
	}

	public void dismiss()
	{
		super.dismiss();
		keyboardShowed=false;
		endNotify();
		// Stops pending clears so none runs after the dialog is gone.
		if(kClearTimer!=null)
		{
			kClearTimer.cancel();
			kClearTimer=null;
		}
		
		callUnity(AC_DISMISS);
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		Rect rc=new Rect();
		win.getDecorView().getHitRect(rc);
		
		// Only outside touches close the keyboard, and only when enabled; every event still goes
		// to the base dispatch.
		if(bHideTouchOut && ev.getAction()==MotionEvent.ACTION_OUTSIDE)
		{
			kShowKeyBoard(false);
		}
		
		return super.dispatchTouchEvent(ev);
	}

	public void onResume()
	{
		if(inited)
		{
			reLayout();
			callUnity(AC_ON_RESUME, "");
		}
	}

	protected void inputTextTouched()
	{
		// A tap on the field while no keyboard is flagged is treated as the keyboard coming up.
		if(!keyboardShowed)
			keyBoardWillShow();
	}
	
	protected void keyBoardWillShow()
	{
		if(notifyThread!=null)
			notifyThread.keyBoardWillShowed();

		callUnity(AC_KEYBOARD_SHOWED,null);
		keyboardShowed=true;
	}

	protected void keyBoardWillHide()
	{
		if(notifyThread!=null)
			notifyThread.keyBoardWillHide();

		if(keyboardShowed)
		{
			callUnity(AC_KEYBOARD_HIDDEN,null);
		}
		keyboardShowed=false;
	}

	static Rect tRect=new Rect();
	
	protected void imeBackPressed()
	{
		keyBoardWillHide();
		callUnity(AC_IME_BACK_PRESS);

	}
	
	protected void callUnity(int uid)
	{
		// With no explicit message, the payload is the current field text.
		callUnity(uid,kInputText.getText().toString());
	}
	
	protected void callUnity(int uid, String message)
	{
		// A null payload becomes empty; for example, id 7 with null gives "7:".
		callUnity(uid+":"+(message!=null?message:""));
	}
	
	protected void callUnity(String msg)
	{
		Log.i("KCHAT","call Unity:"+msg);
		UnityTool.UnitySendMessage(UnityObj, UnityFunc, msg);
	}
	
	protected void startNotify()
	{
		// Any previous notifier is cancelled before a new one is created in its place.
		if(notifyThread!=null)notifyThread.cancel();

		if(useNotifyThread)
		{
			notifyThread=new NotifyThread(kMainContainer,this);
			notifyThread.start();
		}
	}
	
	protected void endNotify()
	{
		if(notifyThread != null)
		{
			notifyThread.cancel();
			notifyThread=null;
		}
	}
	
	public void onTest()
	{
		win.getDecorView().getHitRect(tRect);
		// Logs only when the centre moves, not on every call.
		if(CY!=tRect.centerY())
		{
			CY=tRect.centerY();
			Log.i(TAG," HIT RECT:"+tRect.toString());
		}
	}
	
	public void reLayout()
	{
		kMainContainer.requestLayout();
	}
}
