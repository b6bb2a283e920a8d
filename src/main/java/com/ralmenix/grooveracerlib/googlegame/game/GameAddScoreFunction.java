/*
 * Forwards a leaderboard id and a score from ActionScript to GoogleGameContext.addScore, reading
 * the score as an int that is widened to long; any failure, such as a missing argument, is logged
 * rather than thrown, and null is returned.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GameAddScoreFunction implements FREFunction {
	@Override
	public FREObject call(FREContext functionContext, FREObject[] args) {
		GoogleGameContext context = (GoogleGameContext) functionContext;
        try {
            context.addScore(args[0].getAsString(), 
            		args[1].getAsInt());
        } 
        catch (Exception ex) {
            Log.w(context.getLog(), "gameAddScore exception: " + ex);
        }
        return null;
	}
}
