/*
 * Asks the context to vibrate for a duration taken from the first argument when one is given.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class VibrateFunction implements FREFunction {
	
	static public String EVENT = "vibrate";

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		
		try {
			// Used when AIR passes no arguments; a given value replaces it.
			int vibrateTime = 200;
			if(arg1.length > 0)
				vibrateTime = arg1[0].getAsInt();
			context.vibrate(vibrateTime);
		} catch (Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
