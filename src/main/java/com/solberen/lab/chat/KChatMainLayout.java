/*
 * Works as a RelativeLayout that passes each invalidate and requestLayout call to the base class,
 * then writes a log line under tag "CHAT", so redraw and relayout requests can be traced.
 */
package com.solberen.lab.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

class KChatMainLayout extends RelativeLayout
{
	public KChatMainLayout(Context context) 
	{
		super(context);
	}
	
	public KChatMainLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public KChatMainLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void invalidate()
	{
		super.invalidate();
		Log.i("CHAT","invalidate");
	}
	
	@Override
	public void requestLayout()
	{
		super.requestLayout();
		Log.i("CHAT","requestLayout");
	}
	
	
}
