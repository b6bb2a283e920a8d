/*
 * Returns the context's onBackPressed result to AIR as a boolean object. If that call or the
 * conversion throws, including when unboxing a null result, the error is logged and null is
 * returned.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class BackButtonPressedFunction implements FREFunction {
	
	static public String EVENT = "backButtonPressed";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		FREObject retval = null;
		
		try {
			Boolean result = context.onBackPressed();
			retval = FREObject.newObject(result.booleanValue());
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return retval;
	}

}
