package com.torroza.android.v2.provider.interstitial;

import android.content.Context;

import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;

import java.util.HashMap;

public interface InterstitialProvider {
	public static String TORROZA_PROVIDER_ID= "TORROZA";
	public static String EXCHANGE_PROVIDER_ID= "RTB";	
	public static String GREYSTRIPE_PROVIDER_ID= "GREYSTRIPE";
	public static String GOOGLEADMOB_PROVIDER_ID= "ADMOB";
	public static String INMOBI_PROVIDER_ID= "INMOBI";
	
	/**
	 * Get ad method
	 * @param context
	 * @param t
	 */
    void getAd(Context context, Task t);

    /**
     * Display an ad
     * @param t
     */
    void display(Task t);
    
    /**
     * Called when we want to cancel any pending calls from a provider
     */
    void cancel();
    
    /**
     * Identifies the interstitial provider 
     * 
     * @return String an identifier for the provider
     */
    String getProviderId();

	/**
	 * Shared through getInstance; providerMap is a plain HashMap with no locking, so lookups and
	 * inserts are not guarded against concurrent callers.
	 */
	public static class Factory {
		private static Factory instance = new Factory();
		static String TAG = "TorrozaInterstitialProvider";
		
		HashMap<String,InterstitialProvider> providerMap = new HashMap<String, InterstitialProvider>(10);

		public static Factory getInstance() {
			return instance;
		}
		
		/**
		 * Method that creates the appropriate interstitial provider
		 * @param providerId
		 * @param mediation if a mediated request
		 * @return InterstitialProvider
		 */
		public InterstitialProvider getInterstitialProvider(String providerId, Context context, boolean mediation){
			//Check if the provider is already cached in the map
			InterstitialProvider provider =  providerMap.get(providerId);
			
			// Only a miss builds a provider. Every id resolves to at most one instance, and
			// mediated and direct requests for the same id share it.
			if(provider==null){			
				if(mediation){
					
					if(GOOGLEADMOB_PROVIDER_ID.equals(providerId)){
						provider = new GoogleAdMobInterstitialProvider();
						
					}else if(GREYSTRIPE_PROVIDER_ID.equals(providerId)){
						provider = new GreystripeInterstitialProvider();				
						
					}else if (INMOBI_PROVIDER_ID.equals(providerId)){
						provider = new InMobiInterstitialProvider();
						
					}else{
						// An unsupported mediated id leaves provider null, and that null is still
						// cached and returned. Later calls for the same id miss the cache again
						// and log again.
						TorrozaLog.e(TAG, "Network '"+providerId+"' is not supported");
					}					

				}else{			
					if(EXCHANGE_PROVIDER_ID.equals(providerId)){
						provider = new RTBInterstitialProvider();
					}else{
						// Any non-mediated id other than RTB, null included, falls back to the
						// Torroza provider.
						provider = new TorrozaInterstitialProvider();

					}
				}
				
				//Cache the provider
				providerMap.put(providerId, provider);
			}
			
			return provider;
		}
	}
}
