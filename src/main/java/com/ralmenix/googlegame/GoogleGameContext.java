/*
 * Connects an AIR native extension to Google Play Games. getFunctions maps each ActionScript call
 * name to a small FREFunction, and the BaseFunction wrapper casts the context and forwards the
 * call. init must run first: it creates the GameHelper, registers this object for activity results
 * and lifecycle changes, and starts the helper, which most other methods use directly. Scores and
 * achievements go into a shared outbox, and pushAccomplishments sends them only while signed in,
 * including again right after sign-in succeeds. Results reach ActionScript as status events such
 * as signInCompleted, signInFailed and leaderboardRank.
 */
package com.ralmenix.googlegame;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.PlusShare;
import com.ralmenix.googlegame.game.GameHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class GoogleGameContext extends FREContext implements ActivityResultCallback,StateChangeCallback, GameHelper.GameHelperListener{
	public final String TAG = "GRLib_GoogleGame";
	
	/**
	 * Created by the first init and reused by later ones; dispose sets it to null. isSignedIn,
	 * signOut, onActivityResult and the state callback check for null before using it.
	 */
	private GameHelper _gameHelper;
	/**
	 * Obtained in init; this context registers with it for activity results and state changes, and
	 * dispose unregisters both.
	 */
	private AndroidActivityWrapper aaw;
	/**
	 * Queue shared by addScore, setAchievement and pushAccomplishments; an entry stays until it is
	 * sent while signed in.
	 */
	private AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();
	

	/**
	 * While signed out it returns and leaves every entry queued; onSignInSucceeded calls it again
	 * to send them.
	 */
	private void pushAccomplishments() {
		Log.i(TAG,"pushAcomplishements");
        if (!_gameHelper.isSignedIn()) {
            mOutbox.saveLocal(this);
            return;
        }
   
        Enumeration<String> boardKey = mOutbox.boards.keys();
        while(boardKey.hasMoreElements()){
        	String bKey = boardKey.nextElement();
        	Long score = mOutbox.boards.get(bKey);
        	
        	// Only scores above zero are queued and submitted.
        	if(score != null && score > 0){
        		Games.Leaderboards.submitScore(_gameHelper.getApiClient(), bKey, score);
        		mOutbox.boards.remove(bKey);
        	}
        }
        
        // An achievement value of -1 unlocks it, a positive value is sent as a step count, and
        // zero sends nothing; every non-null entry is removed either way.
        Enumeration<String> achievementKey = mOutbox.achievements.keys();        
        while(achievementKey.hasMoreElements()){
        	String aKey = achievementKey.nextElement();
        	Integer steps = mOutbox.achievements.get(aKey);
        	if(steps != null){
        		if(steps == -1){
        			Log.d(TAG, "unlockActivity "+aKey);
        			Games.Achievements.unlock(_gameHelper.getApiClient(),aKey);
        		}else if(steps > 0){
        			Log.d(TAG, "incrementActivity "+aKey + "," + steps.toString() );
        			// setSteps sets the step count to the given value rather than adding to it, so
        			// queuing 40 twice still ends at 40.
        			Games.Achievements.setSteps(_gameHelper.getApiClient(),aKey,steps);
        		}
        		mOutbox.achievements.remove(aKey);
        	}
        }
        mOutbox.saveLocal(this);
    }
	
	/**
	 * Builds a share intent whose content URL is also the target of an install call-to-action; its
	 * result comes back through onActivityResult and is handed to the helper.
	 */
	public void GPlusShare(String content, String url){
		PlusShare.Builder builder = new PlusShare.Builder(getActivity()); 
		 builder.addCallToAction("INSTALL_APP",Uri.parse(url), null); 
		 builder.setContentUrl(Uri.parse(url)); 
		 builder.setText(content); 
		 getActivity().startActivityForResult(builder.getIntent(), 5003 ); 
	}
	
	/**
	 * Keeps the lowest score seen per board while it is queued: with 120 queued, adding 90
	 * replaces it but adding 150 does not. Scores of zero or below are not queued.
	 */
	public void addScore(String BOARD_ID,long score){
		Log.i(TAG,"addScore");
		Long boardScore = mOutbox.boards.get(BOARD_ID);
		if(score > 0 && (boardScore == null || boardScore > score)){
			mOutbox.boards.put(BOARD_ID, score);
		}
		
		pushAccomplishments();
	}	
	
	@Override
	public void dispose() {
		if(_gameHelper != null){
			_gameHelper.onStop();
			_gameHelper = null;
		}
		if(aaw != null){
			aaw.removeActivityResultListener(this);
			aaw.removeActivityStateChangeListner(this);
			aaw = null;
		}
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String,FREFunction> result = new HashMap<String, FREFunction>();
		result.put("init", new InitFunction());
		result.put("gameSignIn", new GameSignInFunction());
		result.put("gameSignOut", new GameSignOutFunction());
		result.put("gameAddScore", new GameAddScoreFunction());
		result.put("gameSetAchievement", new GameSetAchievementFunction());
		result.put("gameShowLeaderboard", new GameShowLeaderboardFunction());
		result.put("gameShowAchievements", new GameShowAchievementsFunction());
		result.put("gameShare", new GPlusShareFunction());
		result.put("gameIsSignedIn", new GameIsSignedInFunction());
		result.put("gameGetLeaderboardRank", new GameGetLeaderboardRankFunction());
		return result;
	}
	
	/**
	 * When signed out nothing is loaded and no event is sent. Otherwise the player's all-time
	 * public score loads asynchronously; on success with a score, leaderboardRank is dispatched
	 * with the board ID and the display rank joined by a semicolon, and a failure is only logged.
	 */
	public void getLeaderboardRank(final String LEADERBOARD_ID){
		if(isSignedIn())
			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_gameHelper.getApiClient(), LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
				.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
					
					@Override
					public void onResult(Leaderboards.LoadPlayerScoreResult leaderboard) {
						if(leaderboard.getStatus().isSuccess()){
							LeaderboardScore score = leaderboard.getScore();
							if(score != null) dispatchStatusEventAsync("leaderboardRank", LEADERBOARD_ID+";" + score.getDisplayRank());
						}else{
							Log.i(TAG,"leaderboardScore NOT SUCCESSFUL");
						}
					}
				});
	}
	
	protected GameHelper.SignInFailureReason getSignInError() {
		return _gameHelper.getSignInError();
	}	

	protected boolean hasSignInError() {
		return _gameHelper.hasSignInError();
	}
	
	/**
	 * Each call registers the listeners again and runs setup and onStart on the helper again.
	 */
	public void init() {
		Log.d(TAG, "INIT");
		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		if(aaw != null){
			aaw.addActivityResultListener(this);
			aaw.addActivityStateChangeListner(this);
		}
		if(_gameHelper == null){
			// 1 requests the games client
			_gameHelper = new GameHelper(getActivity(), 1);
			_gameHelper.enableDebugLog(true);
		}
		
		_gameHelper.setup(this);
		_gameHelper.onStart(this.getActivity());
	}
	/**
	 * Returns false before init and after dispose instead of touching a null helper.
	 */
	public boolean isSignedIn()  {
      if (_gameHelper == null) return false;
      return _gameHelper.isSignedIn();
   }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(_gameHelper != null )_gameHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
		Log.d(TAG,"STATE: "+state);
		switch(state){
		case RESTARTED:
		case STARTED:
			if(_gameHelper != null ) _gameHelper.onStart(this.getActivity());
			break;
		
		case STOPPED:
			if(_gameHelper != null )_gameHelper.onStop();
			break;
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	@Override
	public void onSignInFailed() {
		Log.i(TAG,"onSignInFailed");
		this.dispatchStatusEventAsync("signInFailed", "true");
	}

	@Override
	public void onSignInSucceeded() {
		Log.i(TAG,"onSignInSucceeded");
		pushAccomplishments();
		this.dispatchStatusEventAsync("signInCompleted", "");
	}
	
	protected void reconnectClient() {
		_gameHelper.reconnectClient(); 
	}	

	/**
	 * A later call for the same achievement overwrites any value still queued, except a queued
	 * unlock (-1), which stays.
	 */
	public void setAchievement(String achievementID,int percent){
		Log.i(TAG,"setAchievement "+achievementID+":"+percent);
		// Comparing with Integer.valueOf(-1).equals handles a missing entry without unboxing null;
		// with an unlock queued, a later 50 is dropped but pushAccomplishments still runs.
		if(!Integer.valueOf(-1).equals(mOutbox.achievements.get(achievementID)))
			mOutbox.achievements.put(achievementID, percent);
		pushAccomplishments();
		
	}
	
	/**
	 * When signed out this does nothing and sends no event; showLeaderboards behaves the same way.
	 */
	public void showAchievements(){
		Log.i(TAG,"showAchievements");
		if( _gameHelper.isSignedIn() ){
			getActivity().startActivityForResult( Games.Achievements.getAchievementsIntent(_gameHelper.getApiClient()), 9002 );
		}
	}
	
	public void showLeaderboards(){
		Log.i(TAG,"showLeaderboards");
		if( _gameHelper.isSignedIn() ){
			getActivity().startActivityForResult( Games.Leaderboards.getAllLeaderboardsIntent(_gameHelper.getApiClient()), 9002 );
		}
	}

	/**
	 * Needs init to have run; GameSignInFunction turns any exception here into a signInFailed
	 * event.
	 */
	public void signIn(){
		Log.i(TAG,"signIn");
		_gameHelper.beginUserInitiatedSignIn();
	}
	
	public void signOut(){
		Log.i(TAG,"signOut");
		if(_gameHelper != null)_gameHelper.signOut();
	}
	
	/**
	 * Both tables are keyed by board or achievement ID; board values are pending scores, and
	 * achievement values are a step count or -1 for an unlock.
	 */
	class AccomplishmentsOutbox{
		public Hashtable<String, Long> boards;
		public Hashtable<String, Integer> achievements;
		
		AccomplishmentsOutbox() {
			boards = new Hashtable<String, Long>(10);
			achievements = new Hashtable<String,Integer>(20);
		}
		
		public void loadLocal(GoogleGameContext activity){
			//TODO LOAD
		}
		
		public void saveLocal(GoogleGameContext activity) {
			//TODO Save
		}
	}
	
	/**
	 * Every exception from the typed call is logged and turned into a null result, so the
	 * ActionScript caller sees null rather than an error.
	 */
	abstract class BaseFunction implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try{
				return call((GoogleGameContext)context,args);
			}catch(Exception e){
				Log.w(TAG,"BaseFunction exception: "+e);
			}
			return null;
		}
		abstract FREObject call(GoogleGameContext context, FREObject[] args) throws Exception;
	}
	
	class InitFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			context.init();
			return null;
		}
	}
	
	class GameSignInFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			// This catch sends signInFailed to ActionScript, where the base wrapper would only
			// log.
			try{
				context.signIn();
			}catch(Exception e){
				dispatchStatusEventAsync("signInFailed","true");
			}
			return null;
		}
	}
	
	class GameSignOutFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			context.signOut();
			return null;
		}
	}
	
	class GameAddScoreFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			// args[0] is the board ID; the score is read as an int and widened to long.
			Long score = Long.valueOf(args[1].getAsInt());
			context.addScore(args[0].getAsString(),score);
			return null;
		}
	}
	
	class GameSetAchievementFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			// args[0] is the achievement ID and args[1] is -1 for an unlock or a step count.
			context.setAchievement(args[0].getAsString(),args[1].getAsInt());
			return null;
		}
	}
	
	class GameShowLeaderboardFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			context.showLeaderboards();
			return null;
		}
	}
	
	class GameShowAchievementsFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			context.showAchievements();
			return null;
		}
	}
	
	class GPlusShareFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			// args[0] is the share text and args[1] is the URL.
			context.GPlusShare(args[0].getAsString(),args[1].getAsString());
			return null;
		}
	}
	
	class GameGetLeaderboardRankFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			context.getLeaderboardRank(args[0].getAsString());
			return null;
		}
	}
	
	class GameIsSignedInFunction extends BaseFunction {
		@Override
		FREObject call(GoogleGameContext context, FREObject[] args) throws Exception {
			// The only function that returns a value: a Boolean wrapped for ActionScript.
			return FREObject.newObject(context.isSignedIn());
		}
	}
}
