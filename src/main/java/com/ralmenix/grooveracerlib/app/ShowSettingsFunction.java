/*
 * Opens SettingsActivity for a result under SettingsActivity.RC_ACTIVITY. It passes the id of the
 * "xml.settings" resource and the Facebook login flag from the first argument, using the extra
 * keys SettingsActivity reads in onCreate. Failures are logged through the context.
 */
package com.ralmenix.grooveracerlib.app;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class ShowSettingsFunction implements FREFunction {
	
	static public String EVENT = "showSettings";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		GrooveRacerLibContext context = (GrooveRacerLibContext)arg0;
	
		try {
			Intent intent = new Intent(context.getActivity().getApplicationContext(), SettingsActivity.class);
			intent.putExtra("resId", context.getResourceId("xml.settings"));
			intent.putExtra("facebookLogged", arg1[0].getAsBool());
			context.getActivity().startActivityForResult(intent, SettingsActivity.RC_ACTIVITY);
		}
		catch(Exception e) {
			context.e(Log.getStackTraceString(e));
		}
		
		return null;
	}

}
