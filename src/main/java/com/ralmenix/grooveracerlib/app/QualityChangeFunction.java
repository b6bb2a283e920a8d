/*
 * Only logs the integer quality level from the first argument through the context's debug method;
 * nothing else is changed here.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class QualityChangeFunction implements FREFunction {
	
	static public String EVENT = "qualityChange";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;

		try {	
			context.d("Quality set: " + arg1[0].getAsInt());
		} catch (Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
