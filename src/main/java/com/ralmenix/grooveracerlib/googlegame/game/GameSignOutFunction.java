/*
 * Bridges a native-extension call to GoogleGameContext.signOut: the caller's context is cast,
 * sign-out is run, any Exception it throws is discarded, and null is returned.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GameSignOutFunction implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		GoogleGameContext theContext = (GoogleGameContext)context;

		try
		{

			theContext.signOut();
		}
		catch (Exception e)
		{
		}

		return null;
	}
}
