package com.evvivan.u3d.plugins.facebook;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

/**
 * The Facebook plugin as the game calls it: each call runs its task on the UI thread, and the
 * results reach the Unity agent through UnityMessenger.
 */
public class FacebookPlugin {
	private static final List<String> publishPermissions = Arrays.asList("publish_actions");
	
	final Activity activity;
	final String applicationId;
	PendingAction pendingAction;
	String pendingLikeTarget;
	private FeedPublishTask feedTask;
	
	/**
	 * Hears the answer to a publish permission request: a post waiting for it runs again once it
	 * is granted, and fails otherwise.
	 */
	private final Session.StatusCallback permissionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Permission answers that come while no post is waiting are ignored.
			if (pendingAction != PendingAction.POST_FEED) {
				return;
			}
			if (hasPublishPermissions(FacebookPlugin.this, session)) {
				// feedTask is the post that postFeed last built. It runs again now that the
				// session holds publish_actions.
				feedTask.run();
			} else {
				// Cleared so that a later permission answer returns early and does not fail this
				// post a second time.
				pendingAction = null;
				UnityMessenger.getInstance().onPostFeedFailed("Publish permission was not granted.");
			}
		}
	};
	
	public FacebookPlugin(Activity activity, String applicationId) {
		this.activity = activity;
		this.applicationId = applicationId;
	}
	
	/**
	 * plugin is not used. True only when the session holds every publish permission.
	 */
	static boolean hasPublishPermissions(FacebookPlugin plugin, Session session) {
		return session.getPermissions().containsAll(publishPermissions);
	}
	
	static void requestPublishPermissions(FacebookPlugin plugin, Session session) {
		session.requestNewPublishPermissions(publishPermissions, plugin.permissionCallback);
	}
	
	/** Opens the active session, signing the user in. */
	public void login() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No status callback, so the result of signing in is not reported from here.
				Session.openActiveSession(activity, applicationId, null);
			}
		});
	}
	
	public void postFeed(String message, String link, String picture, String name, String description) {
		// Kept in a field so that permissionCallback can run the same post again after the grant.
		feedTask = new FeedPublishTask(this, PendingAction.POST_FEED, message, link, picture, name, description);
		activity.runOnUiThread(feedTask);
	}
	
	public void checkPageLike(String pageId) {
		pendingLikeTarget = pageId;
		activity.runOnUiThread(new LikeCheckTask(this, pageId));
	}
	
	public void requestLikesList() {
		activity.runOnUiThread(new LikesListTask(this));
	}
	
	public void openPage(String pageId) {
		activity.runOnUiThread(new OpenPageTask(this, pageId));
	}
	
	public void requestPictureUrl(String userId, int width, int height) {
		activity.runOnUiThread(new PictureUrlTask(this, userId, width, height));
	}
	
	public void requestSessionToken() {
		activity.runOnUiThread(new SessionTokenTask(this));
	}
}
