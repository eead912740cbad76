package com.solberen.lab.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row that holds an input field and its action button.
 */
public class KLinearLayout extends LinearLayout
{
	public KLinearLayout(Context context)
	{
		super(context);
	}

	/**
	 * This constructor is the one used when the view is inflated from XML.
	 */
	public KLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
