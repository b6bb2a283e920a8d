/*
 * Answers the ActionScript side with a Boolean telling whether the GoogleGameContext is signed in,
 * and returns null instead when building that value throws.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GameIsSignedInFunction implements FREFunction {
	@Override
	public FREObject call(FREContext functionContext, FREObject[] args) {
		GoogleGameContext context = (GoogleGameContext) functionContext;
        try {
            return FREObject.newObject(context.isSignedIn());
        } catch (Exception ex) {
        }
        return null;
	}
}
