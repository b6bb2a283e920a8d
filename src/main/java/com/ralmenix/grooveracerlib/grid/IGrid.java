package com.ralmenix.grooveracerlib.grid;

/**
 * Common contract for grid features, letting a no-op implementation stand in for the full one.
 */
public abstract interface IGrid
{
	public abstract void bannerHide();
	public abstract void bannerShow();
	public abstract void flurryEvent(String id, String[] params);
	public abstract void addGridButton();
	public abstract void removeGridButton();	
	public abstract void registerPush();	
	public abstract boolean showRate();	
	public abstract void onResume();	
	public abstract void onPause();	
	public abstract boolean onBackPressed();	
	public abstract void interstitialShow(Boolean b);
}
