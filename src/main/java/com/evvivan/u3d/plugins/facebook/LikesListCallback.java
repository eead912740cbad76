/*
 * The response's error is checked first, so an answer carrying an error is reported only as a
 * failure with the error's message. Otherwise the inner JSON of the graph object must hold a
 * "data" array, which goes to Unity as its JSON text.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

/**
 * Sends the user's likes to Unity as the JSON array of the response's "data", or the failure.
 */
class LikesListCallback implements Request.Callback {
	final LikesListTask task;
	
	LikesListCallback(LikesListTask task) {
		this.task = task;
	}
	
	@Override
	public void onCompleted(Response response) {
		FacebookRequestError error = response.getError();
		if (error != null) {
			UnityMessenger.getInstance().onLikesListFailed(error.getErrorMessage());
			return;
		}
		GraphObject graphObject = response.getGraphObject();
		// A missing graph object, a missing "data" key or a "data" value that is not an array all
		// give null here and end as "Invalid response."
		JSONArray likes = graphObject == null ? null : graphObject.getInnerJSONObject().optJSONArray("data");
		if (likes != null) {
			UnityMessenger.getInstance().onLikesListReceived(likes.toString());
		} else {
			UnityMessenger.getInstance().onLikesListFailed("Invalid response.");
		}
	}
}
