package com.evvivan.u3d.plugins.facebook;

import android.os.AsyncTask;

/**
 * Passes the token SessionTokenTask read on to Unity; no token is sent as "".
 */
class AccessTokenUpdater extends AsyncTask<String, Void, String> {
	final FacebookPlugin plugin;
	
	AccessTokenUpdater(FacebookPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	protected String doInBackground(String... tokens) {
		// Only the first argument is passed on. Any further tokens are ignored.
		return tokens[0];
	}
	
	@Override
	protected void onPostExecute(String token) {
		// A null token reaches Unity as the empty string, never as null.
		UnityMessenger.getInstance().onSessionTokenReceived(token == null ? "" : token);
	}
}
