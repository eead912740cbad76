/*
 * Builds a fresh session for the plugin's application id and passes its cached access token, or
 * null, to AccessTokenUpdater.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionTokenTask implements Runnable {
	final FacebookPlugin plugin;
	
	SessionTokenTask(FacebookPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		final Session currentSession = new Session.Builder(plugin.activity).setApplicationId(plugin.applicationId).build();
		
        String accessToken = null;
        // Only the CREATED_TOKEN_LOADED state yields a token; in any other state, null is passed
        // on.
        if (currentSession != null && SessionState.CREATED_TOKEN_LOADED.equals(currentSession.getState()) == true) {
        	accessToken = currentSession.getAccessToken();
        }

        AccessTokenUpdater atu = new AccessTokenUpdater(plugin);
        atu.execute(new String[] { accessToken });
	}
}
