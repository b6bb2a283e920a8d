/*
 * Normalizes a sound name from the first argument and asks the extension context to play it; a
 * failure in reading the argument is caught.
 */
package com.ralmenix.grooveracerlib.engine;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

import java.util.Locale;

public class EnginePlayFunction implements FREFunction {

	public static String EVENT = "enginePlay";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		GrooveRacerLibContext c = (GrooveRacerLibContext) context;
		try {
			// Lowercasing first lets ".AIF" match as well, and Locale.ENGLISH keeps the result the
			// same on any device locale; every ".aif" is removed, so "Idle.AIF" becomes "idle".
			c.enginePlay(args[0].getAsString().toLowerCase(Locale.ENGLISH).replace(".aif", ""));
		} catch (Exception e) {
			c.e(Log.getStackTraceString(e));
		}
		return null;
	}

}
