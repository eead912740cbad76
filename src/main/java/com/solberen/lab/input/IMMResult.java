package com.solberen.lab.input;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Given to InputMethodManager show and hide calls; keeps the last result code the IME answered
 * (-1 before any answer).
 */
class IMMResult extends ResultReceiver
{
	protected int result = -1;

	public IMMResult()
	{
		super(null);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		result = resultCode;
	}

	public int getResult()
	{
		return result;
	}
}
