package com.miterix.api.ads;

public interface MiterixInterstitialAdListener {
	
	/**
	 * Notified when an interstitial ad has been loaded or is ready to be shown
	 */
	public void onIaInterstitialAdLoaded();
	
	/**
	 * Called when a default interstitial, rather than a regular one, has been loaded.
	 */
	public void onIaDefaultInterstitialAdLoaded();
	
	/**
	 * Notified when the interstitial ad has failed to load
	 */
	public void onIaFailedToLoadInterstitialAd();
	
	/**
	 * Called when an interstitial ad is clicked
	 */
	public void onIaInterstitialAdClicked();
	
	/**
	 * Called when a fullscreen ad is about to be hidden
	 */
	public void onIaDismissScreen();
	
}
