/*
 * AIR-callable function, named by EVENT, that asks the GrooveRacerLibContext to show the banner.
 * Arguments are ignored, any exception is logged through the context's error method, and null is
 * returned.
 */
package com.ralmenix.grooveracerlib.ads;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class BannerShowFunction implements FREFunction {
	
	static public String EVENT = "bannerShow";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		try {
			context.bannerShow();
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		return null;
	}

}
