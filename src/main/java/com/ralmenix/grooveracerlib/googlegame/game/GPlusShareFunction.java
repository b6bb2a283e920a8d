/*
 * Exposes sharing to ActionScript: it passes the first two arguments as the message and URL to
 * GoogleGameContext.GPlusShare, logs any exception as a warning and always returns null.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GPlusShareFunction implements FREFunction {
	@Override
	public FREObject call(FREContext functionContext, FREObject[] args) {
		GoogleGameContext context = (GoogleGameContext) functionContext;
        try {
            context.GPlusShare(args[0].getAsString(), args[1].getAsString());
        } catch (Exception ex) {
            Log.w(context.getLog(), "gameShare exception: " + ex);
        }
        return null;
	}
}
