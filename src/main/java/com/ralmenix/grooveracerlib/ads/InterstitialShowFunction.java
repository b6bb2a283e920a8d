/*
 * Shows an interstitial through GrooveRacerLibContext. The first argument is read before the call,
 * so an empty argument array throws and is logged instead. The function always returns null.
 */
package com.ralmenix.grooveracerlib.ads;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class InterstitialShowFunction implements FREFunction {
	
	static public String EVENT = "interstitialShow";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
		try {
			FREObject isVideo = arg1[0];
			context.interstitialShow();
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		return null;
	}

}
