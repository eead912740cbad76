/*
 * Turns the reply to a "<id>/picture" request into either a URL or a failure message for Unity,
 * keyed by the user id given at construction.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

class PictureUrlCallback implements Request.Callback  {
	final PictureUrlTask task;
	private final String userId;
	
	PictureUrlCallback(PictureUrlTask task, String userId) {
		this.task = task;
		this.userId = userId;
	}
	@Override
	public void onCompleted(Response response) { 
		// Every path sends exactly one message: the SDK error text, the URL, or "Invalid
		// response.".
		FacebookRequestError error = response.getError();
    	if (error != null) {
    		UnityMessenger.getInstance().onPictureUrlFailed(userId, error.getErrorMessage());
    	} else {
    		String pictureUrl = null;
    		
    		GraphObject graphObject = response.getGraphObject();
    		if (graphObject != null) {
    			JSONObject rootObject = graphObject.getInnerJSONObject();
    			// The expected shape is {"data":{"url":...}}; any other shape leaves pictureUrl
    			// null.
    			if (rootObject != null && rootObject.has("data")) {
    				try {
    					JSONObject dataObject = rootObject.getJSONObject("data");
    					if(dataObject != null && dataObject.has("url")) {
    						pictureUrl = dataObject.getString("url");
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    		
    		if(pictureUrl != null) {
    			UnityMessenger.getInstance().onPictureUrlReceived(userId, pictureUrl);
    		}else {
    			UnityMessenger.getInstance().onPictureUrlFailed(userId, "Invalid response.");
    		}
    		
    	}
	}
}
