/*
 * AIR-callable function, named by EVENT, that asks the context to register for push notifications.
 * Arguments are ignored, and any exception is logged.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class RegisterPushFunction implements FREFunction {
	
	static public String EVENT = "registerPush";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;

		try {
			context.registerPush();
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
