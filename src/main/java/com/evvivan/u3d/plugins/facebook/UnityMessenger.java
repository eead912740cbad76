/*
 * One shared instance forwards every result through UnitySendMessage to the same Unity object,
 * with the method name picked per result. The Unity side's handlers must carry these exact method
 * names.
 */
package com.evvivan.u3d.plugins.facebook;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the plugin's results to the Unity agent. Where a result names a user, the message is
 * "<user id>|||<result>".
 */
class UnityMessenger {
	private static final String agent = "FacebookSNSAgent";
	private static final String separator = "|||";
	private static final UnityMessenger instance = new UnityMessenger();
	
	static UnityMessenger getInstance() {
		return instance;
	}
	
	void onPostFeedSucceeded() {
		// A success carries no data, so the message is empty.
		send("onPostFeedSucceeded", "");
	}
	
	void onPostFeedFailed(String error) {
		send("onPostFeedFailed", error);
	}
	
	void onPageLiked(String pageId) {
		send("onPageLiked", pageId);
	}
	
	void onLikesListReceived(String likes) {
		send("onLikesListReceived", likes);
	}
	
	void onLikesListFailed(String error) {
		send("onLikesListFailed", error);
	}
	
	void onPictureUrlReceived(String userId, String url) {
		send("onPictureUrlReceived", userId + separator + url);
	}
	
	void onPictureUrlFailed(String userId, String error) {
		send("onPictureUrlFailed", userId + separator + error);
	}
	
	void onSessionTokenReceived(String token) {
		send("onSessionTokenReceived", token);
	}
	
	private void send(String method, String message) {
		// All results pass through here, so the agent name is the one place that ties them to the
		// Unity object.
		UnityPlayer.UnitySendMessage(agent, method, message);
	}
}
