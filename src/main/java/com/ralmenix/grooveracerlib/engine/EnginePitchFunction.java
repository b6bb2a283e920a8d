/*
 * Turns a pitch argument into a playback-rate factor for the extension context, kept between half
 * and double speed.
 */
package com.ralmenix.grooveracerlib.engine;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class EnginePitchFunction implements FREFunction {
	
	public static String EVENT = "enginePitch";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		GrooveRacerLibContext c = (GrooveRacerLibContext) context;
		try {
			// The factor is 2^(x/100): x = 50 gives about 1.414, x = -100 gives 0.5, and x = 200
			// gives 4, which is capped to 2.
			c.enginePitch(Math.max(0.5f, Math.min(2.0f, (float) Math.pow(2, args[0].getAsDouble() / 100))));
		} catch (Exception e) {
			c.e(Log.getStackTraceString(e));
		}
		return null;
	}
}
