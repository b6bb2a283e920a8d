package com.torroza.android.v2.provider.interstitial;

import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;

import org.json.JSONObject;

/**
 * The RTB response is JSON that wraps the markup. The markup is then branched exactly as a direct
 * Torroza response.
 */
public class RTBInterstitialProvider extends TorrozaInterstitialProvider {
	
	static final String RTB_TAG = "RTBInterstitialProvider";
	@Override
	protected int handleContent(String jsonString, Task task) {		
		
		int status = -1;
		
		try {
			TorrozaLog.i(RTB_TAG, "got content from RTB");
			// Empty content fails without parsing.
			if(jsonString.length()==0){
				TorrozaLog.i(RTB_TAG, "RTB json is empty");
				status = -1;
				
			}else{
				//Parse the json to get the ad content
				JSONObject json = new JSONObject(jsonString);
				
				//Get the ad markup to be parsed for branching
				String adContent = json.getString("ad");
				
				//Get the task parameters
				task.pru = json.getString("ad_pru");
				// The ad, ad_pru and ad_buyer keys are all required. A missing key throws, leaves
				// status at -1, and super.handleContent is never reached.
				task.buyer = json.getString("ad_buyer");
				
				//Branch on the ad markup
				status = super.handleContent(adContent, task);
			}
		} catch (Exception e) {
			TorrozaLog.e(RTB_TAG, "error parsing RTB json", e);
		} //json parsing error
		
		
		return status;
	}
}
