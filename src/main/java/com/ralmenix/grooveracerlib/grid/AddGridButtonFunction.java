/*
 * Native-extension entry point that casts the caller's context to GrooveRacerLibContext and makes
 * it show the grid button. Any Exception is turned into its stack-trace text and handed to the
 * context's e method; null is returned either way.
 */
package com.ralmenix.grooveracerlib.grid;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class AddGridButtonFunction implements FREFunction 
{
	public static String EVENT = "addGridButton";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		GrooveRacerLibContext theContext = (GrooveRacerLibContext)context;
	
		try 
		{
			theContext.addGridButton();
		}
		catch (Exception e)
		{
			theContext.e(Log.getStackTraceString(e));
		}
		
		return null;
	}
}
