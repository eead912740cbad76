/*
 * Gives plain fragments the same screen-view tracking as the dialog base. onActivityCreated caches
 * the tracker and the activity and subclass simple names. Each onResume then passes the tracker to
 * Analytics, sets the screen name to "Activity > Fragment" and sends an app view.
 */
package com.solberen.soda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public abstract class TrackedFragment extends Fragment {
	private static final String TAG = TrackedFragment.class.getSimpleName();

	private Tracker tracker;
	private String activityName;
	private String fragmentName;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tracker = EasyTracker.getInstance(this.getActivity());
		activityName = getActivity().getClass().getSimpleName();
		fragmentName = this.getClass().getSimpleName();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The tracker is passed to Analytics on every resume, before the screen view is sent.
		Analytics.setTracker(tracker);
		tracker.set(Fields.SCREEN_NAME, activityName + " > " + fragmentName);
		Log.d(TAG, String.format("GA ScreenView: %s", activityName + " > " + fragmentName));
		tracker.send(MapBuilder.createAppView().build());
	}


}
