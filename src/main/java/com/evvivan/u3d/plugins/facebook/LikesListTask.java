/*
 * Requests the user's likes from "me/likes" with the active session and empty parameters, and
 * LikesListCallback handles the reply asynchronously.
 */
package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

class LikesListTask implements Runnable {
	final FacebookPlugin plugin;
	
	LikesListTask(FacebookPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		Bundle params = new Bundle();

        // No session check is made before sending.
        Request likesRequest = new Request(Session.getActiveSession(), "me/likes", params, HttpMethod.GET,  
        		new LikesListCallback(this));
        
        Request.executeBatchAsync(likesRequest);
	}
}
