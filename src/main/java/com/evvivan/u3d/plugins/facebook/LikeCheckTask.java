/*
 * Fetches the user's likes with a GET on "me/likes" and hands the reply, together with the target
 * id, to LikeCheckCallback.
 */
package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

class LikeCheckTask implements Runnable {
	final FacebookPlugin plugin;
	private final String targetId;
	
	LikeCheckTask(FacebookPlugin plugin, String targetId) {
		this.plugin = plugin;
		this.targetId = targetId;
	}

	@Override
	public void run() {
        Bundle params = new Bundle();

        // The active session is used as it is, with no open check and an empty parameter Bundle.
        Request likesRequest = new Request(Session.getActiveSession(), "me/likes", params, HttpMethod.GET,  
        		new LikeCheckCallback(this, targetId));
        
        Request.executeBatchAsync(likesRequest);
	}
}
