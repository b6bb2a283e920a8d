/*
 * Asks the extension context to stop the engine sound; no arguments are read and null is always
 * returned.
 */
package com.ralmenix.grooveracerlib.engine;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class EngineStopFunction implements FREFunction {

	public static String EVENT = "engineStop";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		GrooveRacerLibContext c = (GrooveRacerLibContext) context;
		try {
			// A thrown exception is caught and its stack trace text is passed back to the context.
			c.engineStop();
		} catch (Exception e) {
			c.e(Log.getStackTraceString(e));
		}
		return null;
	}

}
