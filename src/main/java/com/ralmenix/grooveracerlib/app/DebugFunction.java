/*
 * Writes the first argument, as a string prefixed with "AIR Debug: ", to the context's debug log.
 * A missing or non-string argument is logged as an error instead.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class DebugFunction implements FREFunction {
	
	static public String EVENT = "debug";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;

		try {	
			context.d("AIR Debug: " + arg1[0].getAsString());
		} catch (Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
