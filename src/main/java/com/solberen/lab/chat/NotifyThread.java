/*
 * Polls a view every 200 ms on its own thread, reporting changes in its on-screen Y to the handler
 * as POS_CHANGED and asking KChatMgr to relayout after a keyboard show or hide. keyBoardWillShowed
 * and keyBoardWillHide set volatile flags that another thread can write. While either flag is set,
 * tick counts passes; passes 2, 3 and 4 each call reLayout, and the fourth also clears both flags
 * and tick. cancel clears running, so the loop exits after its current pass.
 */
package com.solberen.lab.chat;

import android.util.Log;
import android.view.View;

import com.solberen.lab.core.IActionHandler;

class NotifyThread extends  Thread {

    static final String TAG="KCHAT_THREAD";
    static final int POS_CHANGED=9;

	
	protected volatile boolean running=true;
	protected int[]  pos ;
	protected  View  v;
	/**
	 * Starting at -1 makes the first reading count as a change; zero or negative values are stored
	 * but not sent to the handler.
	 */
	protected int pY = -1; 
	
	protected  int tick = 0;
	
	protected  IActionHandler handler;
	
	public NotifyThread(View _v,IActionHandler _handler)
	{
		v=_v;
		pos = new int[2];
		handler=_handler;
	}

	protected volatile boolean bFlag_kbShow=false;
	protected volatile boolean bFlag_kbHide=false;

	public void keyBoardWillShowed() {
        Log.i(TAG, "keyboard will show");
		bFlag_kbShow=true;
	}

	public void keyBoardWillHide() {
        Log.i(TAG,"keyboard will hide");
		bFlag_kbHide=true;
	}

	@Override
	public void run() {
        for (tick =0;running;) {

			try {
                if(bFlag_kbShow||bFlag_kbHide)
                {
                    tick++;
                }

                // Tick control
                if (tick>=2) {
                    Log.i(TAG, "Send reLayout Message...");
                    if (tick>=4){
                        tick=0;
                        bFlag_kbHide=false;
                        bFlag_kbShow=false;
                    }
                    KChatMgr.getInstance().reLayout();
                }

                // Y Changed
				v.getLocationOnScreen(pos);
				if(pos[1]!=pY){
					pY=pos[1];
					if(handler!=null&&pY>0)
					{
						handler.handleAction(POS_CHANGED, pY, this);
					}
                    Log.i(TAG,"inputText Screen Y:"+pY);
				}

                // An interrupt during sleep is caught below and the loop continues; only cancel
                // ends it.
                sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
            }
        }
    }

	public void cancel() {
		running = false;
	}

}
