/*
 * Grid, banner, interstitial, rate, push, back-button and lifecycle operations; DummyGridNetwork
 * implements every one of them as a no-op or false.
 */
package com.ralmenix.grooveracerlib.grid;

public interface IGrid
{
	public void bannerHide();
	public void bannerShow();
	public void flurryEvent(String id, String[] params);
	public void addGridButton();
	public void removeGridButton();	
	public void registerPush();	
	public boolean showRate();	
	public void onResume();	
	public void onPause();	
	public boolean onBackPressed();	
	public void interstitialShow(Boolean b);
}
