/*
 * Asks the GoogleGameContext to show the achievements screen, ignores any exception and always
 * returns null to the caller.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GameShowAchievementsFunction implements FREFunction {
	@Override
	public FREObject call(FREContext functionContext, FREObject[] args) {
		GoogleGameContext context = (GoogleGameContext) functionContext;
        try {
            context.showAchievements();
        } catch (Exception ex) {
        }
        return null;
	}
}
