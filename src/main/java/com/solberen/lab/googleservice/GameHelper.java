package com.solberen.lab.googleservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

// Signs in to Google Play games through a GoogleApiClient and tells its listener how it went.
public class GameHelper implements GoogleApiClient.ConnectionListener {

	static final String TAG = "GameHelper";

	/** Told after every connect attempt. */
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	// request code of the sign-in resolution screen; onActivityResult handles only this one
	public static final int RC_RESOLVE = 9001;

	// key of the invitation id in the connection hint
	static final String EXTRA_INVITATION = "invitation";

	Activity mActivity;

	// GameServices.CLIENT_* bits; kept for the log, the client serves games only
	int mRequestedClients;

	boolean mDebugLog = false;

	GameHelperListener mListener;

	GoogleApiClient mGoogleApiClient;

	// handed the connection hint when connected (opens a quest the hint carries)
	ConnectionCallbacks mConnectionCallbacks;

	// auto sign-in on onStart; off after signOut or a refused resolution
	boolean mConnectOnStart = true;

	boolean mUserInitiatedSignIn = false;

	/**
	 * Starts as SIGN_IN_REQUIRED, so a resolution refused before any failure is reported still has
	 * a code.
	 */
	int mLastErrorCode = GoogleApiClient.SIGN_IN_REQUIRED;

	SignInFailureReason mSignInFailureReason;

	String mInvitationId;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	/** Builds the client before onStart; a recreated activity's setup keeps the client built first. */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		// The listener is replaced even when the existing client is kept.
		if (mGoogleApiClient != null) {
			return;
		}
		debugLog("setup, clients: " + mRequestedClients);
		mGoogleApiClient = new GoogleApiClient(this);
		// Built after the client because it takes the client.
		mConnectionCallbacks = new ConnectionCallbacks(mGoogleApiClient);
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		// Stored before anything else, so dialogs are built on the activity that is starting.
		mActivity = activity;
		if (mGoogleApiClient == null) {
			throw new IllegalStateException("GameHelper: onStart before setup");
		}
		if (mConnectOnStart) {
			debugLog("onStart: connecting");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		// Disconnects on every stop. mConnectOnStart decides whether the next onStart reconnects.
		disconnect();
	}

	/** The resolution screen's result: RESULT_OK signs in again, anything else gives up. */
	public void onActivityResult(int request, int response, Intent data) {
		if (request != RC_RESOLVE) {
			return;
		}
		debugLog("onActivityResult, resolution response: " + response);
		if (response == Activity.RESULT_OK) {
			// Cleared before reconnecting, so an old reason does not outlive a new attempt.
			mSignInFailureReason = null;
			// Marked as user-initiated, so a failure of this attempt keeps its reason.
			mUserInitiatedSignIn = true;
			mGoogleApiClient.connect();
		} else {
			mConnectOnStart = false;
			// Pairs the error that led to the resolution screen with that screen's result code.
			mSignInFailureReason = new SignInFailureReason(mLastErrorCode, response);
			notifyListener(false);
		}
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			// already connected: only the listener hears of it
			notifyListener(true);
			return;
		}
		debugLog("beginUserInitiatedSignIn: connecting");
		// A user sign-in turns auto sign-in back on after signOut.
		mConnectOnStart = true;
		mUserInitiatedSignIn = true;
		mSignInFailureReason = null;
		mGoogleApiClient.connect();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void reconnectClient() {
		debugLog("reconnectClient");
		disconnect();
		// Connects even when mConnectOnStart is off.
		mGoogleApiClient.connect();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	/** Disconnects and stays signed out (no auto sign-in on the next onStart). */
	public void signOut() {
		debugLog("signOut");
		mConnectOnStart = false;
		disconnect();
	}

	public Dialog makeSimpleDialog(String message) {
		return new AlertDialog.Builder(mActivity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String message) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	private void disconnect() {
		// Read before disconnecting, so onDisconnected fires only for a client that had been
		// connected.
		boolean wasConnected = isSignedIn();
		mGoogleApiClient.disconnect();
		if (wasConnected) {
			mConnectionCallbacks.onDisconnected();
		}
	}

	void notifyListener(boolean success) {
		debugLog("sign-in " + (success ? "succeeded" : "failed"));
		if (mListener != null) {
			if (success) {
				mListener.onSignInSucceeded();
			} else {
				mListener.onSignInFailed();
			}
		}
	}

	// GoogleApiClient.ConnectionListener
	@Override
	public void onConnected(Bundle connectionHint) {
		mUserInitiatedSignIn = false;
		mSignInFailureReason = null;
		// A null hint, or one without the key, leaves no invitation. The id from an earlier
		// connect is always replaced.
		mInvitationId = connectionHint != null ? connectionHint.getString(EXTRA_INVITATION) : null;
		notifyListener(true);
		mConnectionCallbacks.onConnected(connectionHint);
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		// Kept so that a refused resolution screen can report this code.
		mLastErrorCode = errorCode;
		// only a sign-in the user asked for keeps its error; an auto sign-in just fails
		if (mUserInitiatedSignIn) {
			mSignInFailureReason = new SignInFailureReason(errorCode);
		}
		// Reset so that the next automatic attempt does not count as user-initiated.
		mUserInitiatedSignIn = false;
		notifyListener(false);
	}

	/** Why a sign-in failed: the client's error code and, after a resolution screen, its result code. */
	public static class SignInFailureReason {
		/**
		 * -100 matches none of Activity's RESULT_* codes.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		int mServiceErrorCode;

		int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public SignInFailureReason(int serviceErrorCode) {
			this(serviceErrorCode, NO_ACTIVITY_RESULT_CODE);
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}

		public int getActivityResultCode() {
			return mActivityResultCode;
		}

		@Override
		public String toString() {
			// For example "SignInFailureReason(serviceErrorCode:7)", or
			// "SignInFailureReason(serviceErrorCode:7, activityResultCode:0)" after a resolution
			// screen.
			return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode
					+ (mActivityResultCode == NO_ACTIVITY_RESULT_CODE ? ")"
							: ", activityResultCode:" + mActivityResultCode + ")");
		}
	}
}
