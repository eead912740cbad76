package com.evvivan.u3d.plugins.facebook;

import java.util.List;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

class OpenPageTask implements Runnable {
	final FacebookPlugin plugin;
	private final String pageId;
	
	OpenPageTask(FacebookPlugin plugin, String pageId) {
		this.plugin = plugin;
		this.pageId = pageId;
	}

	@Override
	public void run() {
        final String facebookScheme = "fb://page/" + pageId;
        final Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme));
        boolean facebookAppFound = false;
        // With flag 0, this lists the activities able to handle the intent; an empty list means no
        // app claims the scheme, so that intent is never started.
        final List<ResolveInfo> matches = plugin.activity.getPackageManager()
                .queryIntentActivities(facebookIntent, 0);

        if (matches.size() > 0) {
        	facebookAppFound = true;
        }
        
		if (facebookAppFound) {
			plugin.activity.startActivity(facebookIntent);
		} else {
			final String facebookWebUri = "https://m.facebook.com/" + pageId;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookWebUri));
			plugin.activity.startActivity(browserIntent);
		}
	}
}
