/*
 * Dialog fragment base that sends a Google Analytics screen view each time it resumes and will not
 * show a second copy under a tag already in use. onActivityCreated stores the tracker and the
 * activity and subclass simple names. onResume reads those fields, so it relies on that callback
 * having run first. Each resume passes the tracker to Analytics, sets the screen name and sends an
 * app view.
 */
package com.solberen.soda;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public abstract class TrackedDialogFragment extends DialogFragment {
	private static final String TAG = TrackedDialogFragment.class.getSimpleName();

	private Tracker tracker;
	private String activityName;
	private String fragmentName;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tracker = EasyTracker.getInstance(this.getActivity());
		// These are runtime simple names, so a SupportDialogFragment shown from an activity class
		// HomeActivity reports "HomeActivity > SupportDialogFragment".
		activityName = getActivity().getClass().getSimpleName();
		fragmentName = this.getClass().getSimpleName();
	}

	// Only shows the dialog if no fragment with this tag is already present
	public void show(FragmentManager manager, String tag) {
		Log.d(TAG, "Show fragment tag: " + tag);
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		} else {
			Log.d(TAG, "Tag already open: " + tag);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.setTracker(tracker);
		// The screen name is set on the tracker before the send, so the app view carries it, and
		// it also stays for later hits from this tracker.
		tracker.set(Fields.SCREEN_NAME, activityName + " > " + fragmentName);
		Log.d(TAG, String.format("GA ScreenView: %s", activityName + " > " + fragmentName));
		tracker.send(MapBuilder.createAppView().build());
	}

	
	@Override
	public void onSaveInstanceState(Bundle toSave){
		super.onSaveInstanceState(toSave);
		Log.d(TAG, "onSaveInstanceState");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d(TAG, "onDismiss");
		super.onDismiss(dialog);
	}
	
	// Keeps a retained dialog from being dismissed when its view is destroyed
	@Override
	public void onDestroyView() {
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	

}
