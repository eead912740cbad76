/*
 * Reports the outcome of a feed post to Unity as a success or a failure with the SDK's error text,
 * then clears the plugin's pending action.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

class FeedPublishCallback implements Request.Callback {
	final FeedPublishTask task;
	
	FeedPublishCallback(FeedPublishTask task) {
		this.task = task;
	}
	
    @Override
    public void onCompleted(Response response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
        	UnityMessenger.getInstance().onPostFeedFailed(error.getErrorMessage());
        } else {
        	UnityMessenger.getInstance().onPostFeedSucceeded();
        }
        
        // The pending action is cleared after success and failure alike; the null check only skips
        // a write that would change nothing.
        if (task.plugin.pendingAction != null) {
        	task.plugin.pendingAction = null;
        }
    }
}
