/*
 * Wraps a GoogleApiClient to sign the player in. setup builds the client with this object as both
 * its connection and failure callbacks, onStart and onStop connect and disconnect it, and results
 * are reported through the GameHelperListener. A silent start leaves mUserInitiated false, so a
 * failure is only reported. beginUserInitiatedSignIn sets the flag, which lets onConnectionFailed
 * open the sign-in screen; that screen's answer must be passed on through onActivityResult to
 * finish the attempt. setup has to run before any other call that touches the client, since they
 * all use the one it builds.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to the games services: silently on start, and through the sign-in screen
 * when the user asks for it.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInFailed(boolean retryable);
		void onSignInSucceeded();
		void onSignOut();
	}

	private static final String TAG = "GameHelper";
	/**
	 * Request code the sign-in screen is started with; onActivityResult ignores any other code.
	 */
	static final int RC_RESOLVE = 9001;

	private final Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	private boolean mDebugLog = false;
	// true while a user-initiated sign-in may show the sign-in screen
	private boolean mUserInitiated = false;
	/**
	 * Set just before the sign-in screen starts and cleared when its answer arrives, so results
	 * the helper did not ask for are ignored.
	 */
	private boolean mExpectingResolution = false;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		debugLog("onStart: connecting silently");
		mUserInitiated = false;
		mGoogleApiClient.connect();
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			// Already connected: report success at once rather than connecting again.
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiated = true;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		mGoogleApiClient.clearDefaultAccount();
		mGoogleApiClient.disconnect();
		mListener.onSignOut();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE || !mExpectingResolution)
			return;
		mExpectingResolution = false;
		debugLog("sign-in screen answered " + responseCode);
		if (responseCode == Activity.RESULT_OK) {
			// The user closed the screen with OK, so connect again; the outcome then arrives
			// through onConnected or onConnectionFailed.
			mGoogleApiClient.connect();
		} else {
			mUserInitiated = false;
			// A cancelled or failed screen ends the user-initiated attempt and is reported as
			// retryable.
			mListener.onSignInFailed(true);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("connected");
		mUserInitiated = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects after a suspension without telling the listener.
		mGoogleApiClient.connect();
	}

	/**
	 * A silent connection fails quietly; a user-initiated one starts the sign-in screen when the
	 * failure has one.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("connection failed: " + result.getErrorCode());
		if (mUserInitiated && result.hasResolution()) {
			try {
				// Set before starting the screen so its answer is accepted; reset below if the
				// screen could not be started.
				mExpectingResolution = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				mExpectingResolution = false;
			}
		}
		mUserInitiated = false;
		// retryable is true only when the failure carries a resolution, that is, a sign-in screen
		// could have been offered.
		mListener.onSignInFailed(result.hasResolution());
	}

	private void debugLog(String message) {
		if (mDebugLog)
			Log.d(TAG, message);
	}
}
