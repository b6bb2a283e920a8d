/*
 * Builds an Ad for an ad tag by matching its network id to one of three network providers and
 * wrapping that provider in a GenericSDKAd, but only when the provider reports its SDK as loaded.
 * Providers are created and initialized on first use and then kept in static fields, so every
 * later call shares the same instance. An IllegalStateException reaches the caller, while any
 * other exception is logged and yields null. A GenericSDKAd whose status comes out negative is
 * also turned into null, so callers only need to check for null.
 */
package com.torroza.android.sdkmanager;

import android.app.Activity;

import com.torroza.android.internal.Ad;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.interstitial.InterstitialLayout;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;
import com.torroza.android.sdks.GoogleAdMobProvider;
import com.torroza.android.sdks.GreystripeProvider;
import com.torroza.android.sdks.InMobiProvider;

public class AdFactory {
	private static SDKProvider googleAdMobProvider;
	private static SDKProvider greystripeProvider;
	private static SDKProvider inMobiProvider;
	
	public static Ad createAd(String log_tag, TorrozaContext context, AdService2 ads, Activity activity, AdTag tag, int status, InterstitialLayout il) {
		Ad ad = null;
		
		try {
			// Ids are matched exactly and case-sensitively; a null networkId throws
			// NullPointerException, which the generic catch logs, and the method then returns
			// null.
			if (tag.networkId.equals("ADMOB")) {
				if (getGoogleAdMobProvider().sdkLoaded()) {
					ad = new GenericSDKAd(getGoogleAdMobProvider(), context, ads, activity, tag, status);
				} else {
					TorrozaLog.e(log_tag, "Did you include the Google AdMob SDK JAR as a referenced library?");
				} 
			} else if (tag.networkId.equals("GREYSTRIPE")) { 
				if (getGreystripeProvider().sdkLoaded()) { 
					ad = new GenericSDKAd(getGreystripeProvider(), context, ads, activity, tag, status);
				} else {
					TorrozaLog.e(log_tag, "Did you include the Greystripe SDK JAR as a referenced library?");
				}  
			} else if (tag.networkId.equals("INMOBI")) {
				if (getInMobiProvider().sdkLoaded()) { 
					ad = new GenericSDKAd(getInMobiProvider(), context, ads, activity, tag, status);
				} else {
					TorrozaLog.e(log_tag, "Did you include InMobi SDK JAR as a referenced library?");
				}				
			} else { 
				// The interstitial layout only picks the wording here: an id "FOO" with a null
				// layout logs "'FOO' Banner Ad is not supported".
				TorrozaLog.e(log_tag,  "'" +tag.networkId + "' " + (il != null ? "Interstitial Ad" : "Banner Ad") + " is not supported");
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			TorrozaLog.w(log_tag,  "Fetch ("+ tag.networkId  +") ad exception:" + e.getMessage() + ":" + e.toString());
			TorrozaLog.e(log_tag, "", e);		
		}
		
		// A negative status, for example -1, means the ad failed while it was being built, so null
		// is returned in its place.
		if (ad instanceof GenericSDKAd) {
			if (((GenericSDKAd)ad).getStatus() < 0) {
				ad = null;
			}
		}
		
		return ad;
	}
	
	/**
	 * The provider is built and init() run on the first call only, because later calls find the
	 * field already set.
	 */
	private static SDKProvider getGoogleAdMobProvider() {
		if (googleAdMobProvider == null) {
			googleAdMobProvider = new GoogleAdMobProvider();
			googleAdMobProvider.init();
		}
		return googleAdMobProvider;
	}
	
	private static SDKProvider getGreystripeProvider() {
		if (greystripeProvider == null) {
			greystripeProvider = new GreystripeProvider();
			greystripeProvider.init();
		}
		return greystripeProvider;
	}
	
	private static SDKProvider getInMobiProvider() {
		if (inMobiProvider == null) {
			inMobiProvider = new InMobiProvider();
			inMobiProvider.init();
		}
		return inMobiProvider;
	}

}
