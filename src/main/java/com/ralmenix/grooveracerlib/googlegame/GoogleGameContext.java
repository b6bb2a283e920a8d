/*
 * Bridges an AIR native extension to Google Play Games, driving a GameHelper for sign-in and API
 * access and reporting sign-in outcomes to ActionScript as status events. ActionScript calls
 * arrive through the functions registered in getFunctions, which cast their context argument to
 * this class. Scores and achievement changes are first queued in a GameOutbox, and
 * pushAccomplishments flushes them whenever the player is signed in, including right after a
 * successful sign-in. init must run before any method that touches _gameHelper, and dispose undoes
 * what init registered.
 */
package com.ralmenix.grooveracerlib.googlegame;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusShare;
import com.ralmenix.grooveracerlib.googlegame.game.GPlusShareFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameAddScoreFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameHelper;
import com.ralmenix.grooveracerlib.googlegame.game.GameHelper.GameHelperListener;
import com.ralmenix.grooveracerlib.googlegame.game.GameIsSignedInFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameSetAchievementFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameShowAchievementsFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameShowLeaderboardFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameSignInFunction;
import com.ralmenix.grooveracerlib.googlegame.game.GameSignOutFunction;
import com.ralmenix.grooveracerlib.googlegame.game.InitFunction;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class GoogleGameContext extends FREContext implements ActivityResultCallback, StateChangeCallback, GameHelperListener
{
	/**
	 * Set by each constructor call, so it refers to the most recently created context and is null
	 * until one exists.
	 */
	private static GoogleGameContext _instance;
	
	/**
	 * Created by init and cleared by dispose; most methods dereference it without a null check, so
	 * they need init to have run first.
	 */
	private GameHelper _gameHelper;
	private AndroidActivityWrapper activityWrapper;
	/**
	 * Holds scores and achievement changes until they can be sent; entries stay here for as long
	 * as the player is signed out.
	 */
	private GameOutbox mOutbox = new GameOutbox(this);
	
	public GoogleGameContext() 
	{
		_instance = this;
	}
	
	public static GoogleGameContext getInstance()
	{
		return _instance;
	}
	
	/**
	 * Hands every queued entry that passes its check to the Games API and then removes it from the
	 * outbox, so it is not sent twice; entries failing the check stay queued.
	 */
	private void pushAccomplishments() {
        if (_gameHelper.isSignedIn() == false) {
            // can't push to the cloud, try again later
            return;
        }
        
        
        // Only scores above zero are queued and sent.
        Enumeration<String> scoreKeys = mOutbox.scores.keys();

        while(scoreKeys.hasMoreElements()) {
            String key = scoreKeys.nextElement();
            Long val = mOutbox.scores.get(key);
            if (val != null && val > 0) {
                Games.Leaderboards.submitScore(_gameHelper.getApiClient(), key, val);
                mOutbox.scores.remove(key);
            }
        }
        
        
        Enumeration<String> achievementKeys = mOutbox.achievements.keys();
        while(achievementKeys.hasMoreElements()) {
            String key = achievementKeys.nextElement();
            Integer val = mOutbox.achievements.get(key);
            if (val != null) {
                // -1 unlocks the achievement, any other value increments it
                if (val == -1) {
                    Games.Achievements.unlock(_gameHelper.getApiClient(), key);
                } else {
                    Games.Achievements.increment(_gameHelper.getApiClient(), key, val);
                }
                mOutbox.achievements.remove(key);
            }
        }
    }
	
	/**
	 * Opens the Google+ share dialog with the message as text and the url as both the install
	 * call-to-action target and the content URL; when the parsed URL is empty, the content extra
	 * is removed instead. The result comes back through onActivityResult with request code 5003.
	 */
	public void GPlusShare(String message, String url)
	{	
		PlusShare.Builder builder = new PlusShare.Builder(getActivity());
		builder.addCallToAction("INSTALL_APP", Uri.parse(url), null);
		
		Uri uri = Uri.parse(url);
		String contentUrl;
		if (uri != null) {
			contentUrl = uri.toString();
		} else {
			contentUrl = null;
		}
		if (TextUtils.isEmpty(contentUrl)) {
			builder.getIntent().removeExtra("com.google.android.apps.plus.CONTENT_URL");
		} else {
			builder.getIntent().putExtra("com.google.android.apps.plus.CONTENT_URL", contentUrl);//add Google Plus content url
		}
		builder.getIntent().putExtra(Intent.EXTRA_TEXT, message);
		getActivity().startActivityForResult(builder.getIntent(), 5003);//Google Plus Share request code
	}

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // Keys are the names the ActionScript side calls, and each call to this method builds
        // fresh function objects.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        
        functions.put("init", new InitFunction());
        functions.put("gameSignIn", new GameSignInFunction());
        functions.put("gameSignOut", new GameSignOutFunction());
        functions.put("gameAddScore", new GameAddScoreFunction());
        functions.put("gameSetAchievement", new GameSetAchievementFunction());
        functions.put("gameShowLeaderboard", new GameShowLeaderboardFunction());
        functions.put("gameShowAchievements", new GameShowAchievementsFunction());
        functions.put("gameShare", new GPlusShareFunction());
        functions.put("gameIsSignedIn", new GameIsSignedInFunction());
        
        return functions;
    }
	
	public boolean isSignedIn() {
        return _gameHelper.isSignedIn();
    }
	
    public String getLog() {
        return "GRLib_GoogleGame";
    }
	
	public void init()
	{
		// Stops the helper from an earlier init, so repeated calls do not leave two helpers
		// running.
		if(_gameHelper != null)
		{
			_gameHelper.onStop();
			_gameHelper = null;
		}

		_gameHelper = new GameHelper(getActivity());
		_gameHelper.enableDebugLog(true);

		// Registers this context as the listener, so sign-in outcomes arrive in onSignInSucceeded,
		// onSignInFailed and onSignOut.
		_gameHelper.setup(this);
		
		_gameHelper.onStart(getActivity());
		
		// Registering with the wrapper is what lets onActivityResult forward results to
		// GameHelper; if no wrapper is available, no results arrive here.
		activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
	    if(activityWrapper != null)
	    {
		    activityWrapper.addActivityResultListener(this);
		    activityWrapper.addActivityStateChangeListner(this);
	    }
	}
	
	@Override
	public void dispose() 
	{
		// Mirrors init by stopping the helper and unregistering both listeners, so after dispose
		// any method that uses _gameHelper needs another init.
		if(_gameHelper != null)
		{
			_gameHelper.onStop();
			_gameHelper = null;
		}

	    if(activityWrapper != null)
	    {
	    	activityWrapper.removeActivityResultListener(this);
	    	activityWrapper.removeActivityStateChangeListner(this);
		    activityWrapper = null;
	    }
	}
	
	public void signIn() {
        _gameHelper.beginUserInitiatedSignIn();
    }
    
    public void signOut() {
        _gameHelper.signOut();
    }
    
    /**
     * Queues the score and then tries to send it at once; while signed out it stays queued until
     * sign-in succeeds.
     */
    public void addScore(String leaderboardId, long score) {
        Long s = mOutbox.scores.get(leaderboardId);
        // A queued score is replaced only when the new one is lower: with 500 queued, adding 300
        // replaces it, while adding 700 keeps 500. Scores of zero or below are not queued.
        if (score > 0 && (s == null || s > score)) {
            mOutbox.scores.put(leaderboardId, score);
        }
        pushAccomplishments();
    }
    
    public void setAchievement(String id, int steps) {
        // Increments queued for the same id add up; a queued or new unlock (-1) stays an unlock.
        Integer queued = mOutbox.achievements.get(id);
        // Example: with 3 steps queued, adding 2 gives 5; with -1 queued, adding 4 keeps -1.
        if (queued != null) steps = (queued == -1 || steps == -1) ? -1 : queued + steps;
        mOutbox.achievements.put(id, steps);
        pushAccomplishments();
    }

    public void showLeaderboards() {
        // Does nothing when signed out; both views use request code 9002, and their results are
        // passed on to GameHelper through onActivityResult.
        if (_gameHelper.isSignedIn()) {
            getActivity().startActivityForResult(
            		Games.Leaderboards.getAllLeaderboardsIntent(_gameHelper.getApiClient()), 9002);
        }
    }

    public void showAchievements() {
        if (_gameHelper.isSignedIn()) {
            getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(_gameHelper.getApiClient()), 9002);
        }
    }
    
    @Override
  	public void onSignInFailed(boolean retryable) {
        // The retry flag is sent as the string "true" or "false" in the event level.
        dispatchStatusEventAsync("signInFailed", "" + retryable);
    }
    
    @Override
    public void onSignInSucceeded() {
        // Flushes everything queued while signed out before telling ActionScript that sign-in
        // completed.
        pushAccomplishments();
        dispatchStatusEventAsync("signInCompleted", "");
    }
    
    @Override
    public void onSignOut() {
        dispatchStatusEventAsync("signOut", "");
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Forwards every result, including those for the share and leaderboard requests, to
		// GameHelper.
		_gameHelper.onActivityResult(requestCode, resultCode, intent);
	}

    @Override
	public void onActivityStateChanged(ActivityState state) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
}
