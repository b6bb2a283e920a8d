/*
 * No-op implementation of IGrid on an extension context: every void method does nothing, and
 * showRate and onBackPressed return false, so callers treat nothing as shown or consumed. It keeps
 * mode and mIsPurchased fields like BaseGridNetwork, but they are not read here.
 */
package com.ralmenix.grooveracerlib.grid;

import com.adobe.fre.FREContext;

public abstract class DummyGridNetwork extends FREContext implements IGrid
{
	protected String mode = "";

	public boolean mIsPurchased;

	@Override
	public void bannerHide() 
	{		
	}
	
	@Override
	public void bannerShow() 
	{		
	}	

	@Override
	public void flurryEvent(String id, String[] params) 
	{		
	}

	@Override
	public void addGridButton() 
	{		
	}
	
	@Override
	public void removeGridButton() 
	{		
	}
	
	@Override
	public void registerPush() 
	{		
	}
	
	@Override
	public boolean showRate() 
	{
		return false;
	}
	
	@Override
	public void onResume() 
	{		
	}
	
	@Override
	public void onPause() 
	{		
	}
	
	@Override
	public boolean onBackPressed() 
	{		
		return false;
	}
	
	/**
	 * Overload without the interface's Boolean parameter; it also does nothing.
	 */
	public void interstitialShow()
	{		
	}

	@Override
	public void interstitialShow(Boolean b) 
	{		
	}
}
