/*
 * EditText that catches the Back key before the input method sees it, reports the current text to
 * an optional handler as AC_IME_BREAK_PRESS, and then consumes or releases the event.
 */
package com.solberen.lab.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KBEditText extends EditText
{
    public static final int AC_IME_BREAK_PRESS = 1;

	/**
	 * Returned for Back: true marks the event handled so the input method never receives it; false
	 * lets normal dispatch continue.
	 */
	public boolean imeBackPressKeepKeyBoard = false;

	public KBEditText(Context context)
	{
		super(context);
	}

	public KBEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public KBEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		// 拦截keyboard 显示退让事件给特定虚键盘布局
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (handler!=null) {
				handler.handleAction(AC_IME_BREAK_PRESS,this.getText().toString(),this);
			}
			// Only ACTION_DOWN reaches this branch; the matching ACTION_UP falls through to super.
			return imeBackPressKeepKeyBoard;
		}
		return super.dispatchKeyEventPreIme(event);
	}


	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {

		return super.onKeyShortcut(keyCode, event);
	}

	public IActionHandler handler;

}
