/*
 * Passes an achievement id (first argument, a string) and an int value (second argument) to
 * GoogleGameContext.setAchievement; missing or mistyped arguments are swallowed, and null is
 * returned in every case.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GameSetAchievementFunction implements FREFunction {
	@Override
	public FREObject call(FREContext functionContext, FREObject[] args) {
		GoogleGameContext context = (GoogleGameContext) functionContext;
        try {
            context.setAchievement(args[0].getAsString(), args[1].getAsInt());
        } catch (Exception ex) {
        }
        return null;
	}
}
