package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

class FeedPublishTask implements Runnable {
	final FacebookPlugin plugin;
	/**
	 * Stored on the plugin in place of posting when the permission check fails.
	 */
	private final PendingAction pendingAction;
	private final String message;
	private final String link;
	private final String picture;
	private final String postName;
	private final String description;
	
	FeedPublishTask(FacebookPlugin plugin, PendingAction pendingAction, String message, String link, String picture, String postName, String description) {
		this.plugin = plugin;
		this.pendingAction = pendingAction;
		this.message = message;
		this.link = link;
		this.picture = picture;
		this.postName = postName;
		this.description = description;
	}

	@Override
	public void run() {
		Session session = Session.getActiveSession(); 
		// A missing or closed session fails at once with a message to Unity, and no request is
		// sent.
		if (session == null || session.isOpened() != true) {
			UnityMessenger.getInstance().onPostFeedFailed("User is not yet logged in.");
			return;
		}		
				
		// Here nothing is posted: the pending action is stored on the plugin first, permissions
		// are requested, and run returns.
		if (FacebookPlugin.hasPublishPermissions(plugin, session) != true) {
			// set pending action then ask for publishing permissions
			plugin.pendingAction = this.pendingAction;
			FacebookPlugin.requestPublishPermissions(plugin, session);
			return; 
		}

    	Bundle params = new Bundle();
    	
    	// Each field is sent only when it is non-null and non-empty; for example, message "Hi"
    	// with link "" gives a Bundle holding only "message".
    	if(message != null && !message.equals(""))
        	params.putString("message", message);
        
    	if(link != null && !link.equals(""))
        	params.putString("link", link);
        
    	if(picture != null && !picture.equals(""))
        	params.putString("picture", picture);
        
    	if(postName != null && !postName.equals(""))
        	params.putString("name", postName);
        
    	if(description != null && !description.equals(""))
        	params.putString("description", description);       
        
        // executeBatchAsync returns at once, and FeedPublishCallback later reads this task's
        // plugin field to clear the pending action.
        Request request = new Request(session, "me/feed", params, HttpMethod.POST, new FeedPublishCallback(this));         
        Request.executeBatchAsync(request);
		
	}

}
