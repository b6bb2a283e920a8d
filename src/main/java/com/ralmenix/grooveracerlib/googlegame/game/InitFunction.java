/*
 * Bridges a native-extension call to GoogleGameContext.init and returns null; unlike sign-in and
 * sign-out, exceptions from init are not caught here.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class InitFunction implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		GoogleGameContext theContext = (GoogleGameContext)context;
		theContext.init();
		return null;
	}
}
