/*
 * Scans the "me/likes" reply for an entry whose id matches the target and tells Unity when the
 * page is liked. On a match it also clears the plugin's pending like target.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request.Callback;
import com.facebook.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class LikeCheckCallback implements Callback {
	final LikeCheckTask task;
	private final String targetId;
	
	LikeCheckCallback(LikeCheckTask task, String targetId) {
		this.task = task;
		this.targetId = targetId;
	} 
	
	@Override
	public void onCompleted(Response response) {
		// Stays false on a request error, missing data or a parse failure, so in those cases Unity
		// gets no message.
		boolean hasUserId = false;
		if (response.getError() == null) {
			try {
				// check whether the target id is in the user's likes
				if (response.getGraphObject() != null) {
					JSONObject rootObject = response.getGraphObject().getInnerJSONObject();
					if(rootObject != null && rootObject.has("data")) {
						JSONArray dataArray = rootObject.getJSONArray("data");
						if(dataArray != null && dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject fbPageObj = dataArray.getJSONObject(i);
								if(fbPageObj != null && fbPageObj.has("id")) {
									String pageId = fbPageObj.getString("id");
									// Ids are compared ignoring case. The loop continues after a
									// match, so duplicate ids only repeat the same assignments.
									if (pageId != null && pageId.equalsIgnoreCase(targetId)) {
										hasUserId = true;
										task.plugin.pendingLikeTarget = null;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(hasUserId) {
			UnityMessenger.getInstance().onPageLiked(targetId);
		}
		
	}
}
