/*
 * Bridges a native-extension call to GoogleGameContext.signIn: the caller's context is cast,
 * sign-in is started, any Exception it throws is discarded, and null is returned.
 */
package com.ralmenix.grooveracerlib.googlegame.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GameSignInFunction implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		GoogleGameContext theContext = (GoogleGameContext)context;

		try
		{
			theContext.signIn();
		}
		catch (Exception e)
		{
		}

		return null;
	}
}
