/*
 * Maps a volume argument on a 0 to 100 scale onto 0 to 1 for the context's engineVolume call.
 */
package com.ralmenix.grooveracerlib.engine;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class EngineVolumeFunction implements FREFunction {
	
	public static String EVENT = "engineVolume";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		GrooveRacerLibContext c = (GrooveRacerLibContext) context;
		try {
			// Out-of-range input is clamped: 45 becomes 0.45, 150 becomes 1 and -10 becomes 0.
			c.engineVolume(Math.max(0f, Math.min(1f, ((float) args[0].getAsDouble()) / 100f)));
		} catch (Exception e) {
			c.e(Log.getStackTraceString(e));
		}
		return null;
	}
}
