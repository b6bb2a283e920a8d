/*
 * Wraps a Millennial Media interstitial as a weighted IAdItem for AdManager and acts as its own
 * request listener. Init sets up the SDK and the interstitial, and until it runs cache, show and
 * isReady return false. SDK callbacks keep the caching flag current: it is set by fetch or
 * MMAdRequestIsCaching and cleared on completion or failure. Closing the overlay, reported either
 * by MMAdOverlayClosed or by a cancelled activity result with request code 0, makes the manager
 * cache again, and a failed request lets it retry.
 */
package com.ralmenix.grooveracerlib.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class AdMillennial implements RequestListener,IAdItem{
	
	private MMInterstitial fetchAvailableDisplayInterstitial;
	private AdManager adManager;
	private int _rate = 1;
	private boolean _caching = false;
	private String _appId;
	
	public AdMillennial(int rate,String AppId){
		_rate = rate;
		_appId = AppId;
	}
	
	@Override
	public void Init(AdManager adManager) {
		MMSDK.initialize(adManager.activity);
		MMLog.setLogLevel(3);
		this.adManager = adManager;
		fetchAvailableDisplayInterstitial = new MMInterstitial(this.adManager.activity);
		fetchAvailableDisplayInterstitial.setListener(this);
		fetchAvailableDisplayInterstitial.setApid(_appId);
	}
	
	@Override
    public void requestFailed(MMAd ad, MMException exception) {
        Log.i("MMSDK", String.format("Millennial Media Ad (" + ad.getApid() + ") fetch request failed with error: %d %s.", 
                exception.getCode(), exception.getMessage()));
        _caching = false;
        // Counts toward the manager's three-failure limit before it stops re-caching.
        adManager.onFail();
    }
	
	@Override
    public void MMAdOverlayLaunched(MMAd ad) {
        Log.i("MMSDK", "Millennial Media Ad (" + ad.getApid() + ") Overlay Launched");
    }
	
	@Override
    public void MMAdOverlayClosed(MMAd ad) {
        Log.i("MMSDK", "Millennial Media Ad (" + ad.getApid() + ") Overlay closed");
        adManager.onClose(this);
    }
	
	@Override
    public void requestCompleted(MMAd ad) {
        _caching = false;
        Log.i("MMSDK", "Millennial Media Ad (" + ad.getApid() + ") caching completed successfully.");
    }	
	
	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
		_caching = true;
		Log.i("MMSDK", "Millennial Media Ad (" + ad.getApid() + ") caching started");		
	}
	
	/**
	 * Only request code 0 with a cancelled result is acted on; the manager forwards results only
	 * to its current item.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 0:
			if(resultCode == Activity.RESULT_CANCELED){
				Log.i("MMSDK", "Millennial Ad Overlay Closed");
				adManager.onClose(this);
			}
			break;
		}		
	}
	
	@Override
	public boolean cache() {
		if(fetchAvailableDisplayInterstitial==null) return false;
		if(fetchAvailableDisplayInterstitial.isAdAvailable()) return true;
		fetchAvailableDisplayInterstitial.fetch();
		_caching = true;
		return true;
	}

	@Override
	public boolean hide() {
		return false;
	}
	
	@Override
	public boolean show(){
		if(fetchAvailableDisplayInterstitial==null) return false;
		if(!fetchAvailableDisplayInterstitial.isAdAvailable()) return false;
		return fetchAvailableDisplayInterstitial.display();
	}

	@Override
	public boolean isReady() {
		if(fetchAvailableDisplayInterstitial==null) return false;
		return fetchAvailableDisplayInterstitial.isAdAvailable();
	}
	
	@Override
	public boolean isCaching() {
		return _caching;
	}
	@Override
	public void dispose() {
		adManager = null;
	}

	@Override
	public void onSingleTap(MMAd ad) {
		Log.i("MMSDK", "Millennial Media Ad (" + ad.getApid() + ") single tap");		
	}

	@Override
	public int getRate() {
		return _rate;
	}

}
