/*
 * Passes the first argument, as a boolean, to context.showLoader. Failures are logged through the
 * context.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class ShowLoaderFunction implements FREFunction {
	
	static public String EVENT = "showLoader";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		try {
			context.showLoader(arg1[0].getAsBool());
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		return null;
	}

}
