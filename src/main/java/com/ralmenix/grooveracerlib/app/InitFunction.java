/*
 * Reads the version string, the vote string and the first-run flag from the first three arguments,
 * in that order, and passes them to context.init. Fewer arguments or wrong types are logged as an
 * error.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class InitFunction implements FREFunction {
	
	static public String EVENT = "init";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;

		try {
			String version = arg1[0].getAsString();
			String vote = arg1[1].getAsString();
			Boolean firstRun = arg1[2].getAsBool();
			context.init(version, vote, firstRun);
		} catch (Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
