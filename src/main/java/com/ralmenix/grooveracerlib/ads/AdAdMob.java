/*
 * Wraps an AdMob interstitial as one weighted IAdItem driven by AdManager. Init must run first;
 * until then cache, show and isReady return false. The listener it installs keeps the caching flag
 * in step with loads, and it reports load failures and closes back to the manager, which then
 * picks and caches the next item.
 */
package com.ralmenix.grooveracerlib.ads;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdAdMob implements IAdItem{
	private boolean _caching = false;
	private int _rate = 1;
	private AdRequest.Builder adBuilder;
	private InterstitialAd mInterstitial; 
	private String _appId;
	private AdManager adManager;
	
	public AdAdMob(int rate, String AppId){
		_rate = rate;
		_appId = AppId;
	}
	@Override
	public void Init(AdManager manager) {
		adManager = manager;
		adBuilder = new AdRequest.Builder();
		// Uses the manager's activity, so the manager must be built with a non-null activity
		// before AddAdItem calls this.
		mInterstitial = new InterstitialAd(adManager.activity);
		mInterstitial.setAdUnitId(_appId);
		// Each listener callback clears the caching flag so AdManager can request again; a load
		// failure is also reported so the manager can retry, unless the item was disposed.
		mInterstitial.setAdListener( new AdListener(){
			
			@Override
	        public void onAdLoaded() {
	            _caching = false;
	        }
			
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	_caching = false;
	        	if (adManager != null) adManager.onFail();
	        }
	        
	        @Override
	        public void onAdLeftApplication() {
	            _caching = false;
	        }

	        @Override
	        public void onAdOpened() { 	        	
	        }

	        @Override
	        public void onAdClosed() {
	        	if (adManager != null) adManager.onClose(null);
	        }
		});
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	public boolean cache() {
		if(mInterstitial == null) return false;
		if(mInterstitial.isLoaded()) return true;
		mInterstitial.loadAd(adBuilder.build());
		_caching =true;
		return true;
	}

	@Override
	public boolean hide() {
		return false;
	}

	@Override
	public boolean show() {
		if(mInterstitial == null) return false;
		if(!mInterstitial.isLoaded()) return true;
		mInterstitial.show();
		return true;
	}

	@Override
	public boolean isReady() {
		if(mInterstitial == null) return false;
		return mInterstitial.isLoaded();
	}
	
	@Override
	public boolean isCaching() {
		return _caching;
	}
	
	@Override
	public void dispose() {
		mInterstitial = null;
		adManager = null;
	}
	@Override
	public int getRate() {
		return _rate;
	}
}
