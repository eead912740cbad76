package com.solberen.lab.chat;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog base of the chat bar.
 */
public class KChatDialog extends Dialog
{
	public KChatDialog(Context context)
	{
		// Uses the context's default dialog theme.
		super(context);
	}
}
