package com.solberen.lab.input;

import android.util.Log;
import android.view.View;

import com.solberen.lab.core.UnityTool;

// polls the view's screen position and reports changes of its Y coordinate to Unity
class NotifyThread extends Thread
{
	protected View v;
	protected int[] pos;
	protected int pY = -1;
	protected volatile boolean running = true;

	public NotifyThread(View v)
	{
		this.v = v;
		pos = new int[2];
	}

	@Override
	public void run()
	{
		// After cancel the loop ends at the next check, up to 500 ms later.
		while (running)
		{
			try
			{
				Thread.sleep(500);
				v.getLocationOnScreen(pos);
				// pY starts at -1, so the first reading is always reported.
				if (pos[1] != pY)
				{
					pY = pos[1];
					// Sent from this background thread, not the UI thread.
					UnityTool.UnitySendMessage( SolberenInputDialog.UNITY_OBJECT_NAME,SolberenInputDialog.UNITY_FUNC_NAME,SolberenInputDialog.AC_HEIGHT_CHANGE + ":" + pY + ": ");
					Log.i("KK", "inputText Screen Y:" + pY);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void cancel()
	{
		running = false;
	}
}
