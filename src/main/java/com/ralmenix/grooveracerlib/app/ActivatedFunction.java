/*
 * AIR-callable function, named by EVENT, that forwards an app activation to the context's
 * onResume. Arguments are ignored, and any exception is logged through the context's error method.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class ActivatedFunction implements FREFunction {
	
	static public String EVENT = "activated";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		try {
			context.onResume();
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		return null;
	}

}
