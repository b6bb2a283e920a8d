/*
 * Passes the first argument, as a string, to context.setPage as the page with null as its second
 * argument. Failures are logged through the context.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class SetPageFunction implements FREFunction {
	
	static public String EVENT = "setPage";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;

		try {
			context.setPage(arg1[0].getAsString(), null);
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
