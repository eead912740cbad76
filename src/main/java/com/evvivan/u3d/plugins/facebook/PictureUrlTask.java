/*
 * Asks the Graph API for a user's picture URL rather than the image itself, and hands the reply to
 * PictureUrlCallback.
 */
package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

class PictureUrlTask implements Runnable {
	final FacebookPlugin plugin;
	private final String userId;
	private final int width;
	private final int height;
	
	PictureUrlTask(FacebookPlugin plugin, String userId, int width, int height) {
		this.plugin = plugin;
		this.userId = userId;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {		
		// For example, " 42 " becomes the path "42/picture", and the trimmed id is what the
		// callback reports back.
		final String targetId = userId.trim();
		final String requestPath = String.format("%s/picture", targetId);
		
    	Bundle params = new Bundle();
    	params.putString("redirect", "false");
    	// Size is sent only when both values are positive; width 100 with height 0 sends neither.
    	if(width > 0 && height > 0) {
        	params.putInt("width", width);
        	params.putInt("height", height);
    	}
        
		Request newRequest =  new Request (Session.getActiveSession(), requestPath, 
				params, HttpMethod.GET, new PictureUrlCallback(this, targetId)); 
		Request.executeBatchAsync(newRequest); 
	}
	
}
