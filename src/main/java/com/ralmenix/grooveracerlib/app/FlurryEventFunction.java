/*
 * Passes an analytics event from AIR to context.flurryEvent: a name, plus parallel key and value
 * arrays flattened into one string array.
 */
package com.ralmenix.grooveracerlib.app;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class FlurryEventFunction implements FREFunction {
	
	static public String EVENT = "flurryEvent";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		
		try {
			String name = arg1[0].getAsString();
			FREArray keys = (FREArray)arg1[1];
			FREArray values = (FREArray)arg1[2];
			int length = (int)keys.getLength();

			// Keys and values alternate in the array; keys [a, b] with values [1, 2] give {a, 1,
			// b, 2}. The length comes from keys alone, so values needs at least as many items.
			String params[] = new String[length * 2]; 
			for (int j=0; j<length; ++j) {
				params[j*2] = keys.getObjectAt(j).getAsString();
				params[j*2+1] = values.getObjectAt(j).getAsString();
			}

			context.flurryEvent(name, params);
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
