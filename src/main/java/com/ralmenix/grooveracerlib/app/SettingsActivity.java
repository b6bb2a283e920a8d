/*
 * Settings screen built from a preference XML resource id given in the launching intent. onCreate
 * matches the checkboxes to current state: the Facebook flag from the intent and the dev-backend
 * flag file. It removes the notifications category when the "prefs" store has no "pnp" key. It
 * removes or fills the manual banner and interstitial provider lists depending on the purchase
 * flag. Clicks on notifications, dev backend and consume act at once, while a Facebook change is
 * applied only in onDestroy.
 */
package com.ralmenix.grooveracerlib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixtenix.funnetworks.DevBackend;
import com.ixtenix.funnetworks.EventTracker;
import com.ixtenix.funnetworks.push.PushSubscription;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ralmenix.grooveracerlib.GrooveRacerLibContext;
import com.ralmenix.grooveracerlib.googlebilling.Billing;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Login state at launch; onDestroy compares the checkbox against it so login or logout fires
	 * only on a change.
	 */
	private boolean facebookLogged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent(); 
		// The launching intent must carry a valid resId, as ShowSettingsFunction provides; the -1
		// default is not a usable resource.
		int resId = myIntent.getIntExtra("resId", -1);
		addPreferencesFromResource(resId);
		
		facebookLogged = myIntent.getBooleanExtra("facebookLogged", false);
		
		CheckBoxPreference facebook = (CheckBoxPreference)findPreference("facebook");
		if(facebook != null)
			facebook.setChecked(facebookLogged);

		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Without a "pnp" entry the notifications checkbox and its category are removed, so no
		// click for that key can arrive.
		if(!prefs.contains("pnp")) {
			PreferenceCategory prefCat = (PreferenceCategory)findPreference("notifications_category");
			CheckBoxPreference notifications = (CheckBoxPreference)findPreference("notifications");
			prefCat.removePreference(notifications);
			this.getPreferenceScreen().removePreference(prefCat);
		}

		CheckBoxPreference devBackend = (CheckBoxPreference)findPreference("devBackend");
		if(devBackend != null)
			devBackend.setChecked(DevBackend.getFlagFile().exists());
		
		ListPreference bannerProvidersManualList = (ListPreference)findPreference("bannerProvidersManualList");
		if (bannerProvidersManualList != null) {
			if(GrooveRacerLibContext.getInstance().mIsPurchased) {
				//Remove manual providers from ad network
				PreferenceCategory devCat = (PreferenceCategory)findPreference("development_category");
				devCat.removePreference(bannerProvidersManualList);
			}
			else {
				//Set manual providers to ad network
				bannerProvidersManualList.setEntries(AdManager.availableProviders);
				bannerProvidersManualList.setEntryValues(AdManager.availableProviders);
				// getEntry is null when the stored value matches none of the entries, for example
				// before any choice is saved, so the first provider is selected.
				if (bannerProvidersManualList.getEntry() == null) {
					bannerProvidersManualList.setValueIndex(0);
				}
				bannerProvidersManualList.setSummary(bannerProvidersManualList.getEntry());
				bannerProvidersManualList.setOnPreferenceChangeListener(new BannerProvidersChangeListener(this));
			}
		}
		
		ListPreference interstitialProvidersManualList = (ListPreference)findPreference("interstitialProvidersManualList");
		if (interstitialProvidersManualList != null) {
			if(GrooveRacerLibContext.getInstance().mIsPurchased) {
				//Remove manual providers from ad network
				PreferenceCategory devCat = (PreferenceCategory)findPreference("development_category");
				devCat.removePreference(interstitialProvidersManualList);
			}
			else {
				//Set manual providers to ad network
				Interstitial interstitial = AdManager.getAdManagerCallback().getInterstitial();
				interstitialProvidersManualList.setEntries(interstitial.getAvailableProviders());
				interstitialProvidersManualList.setEntryValues(interstitial.getAvailableProviders());
				// Same fallback as the banner list: an unmatched stored value selects the first
				// interstitial provider.
				if (interstitialProvidersManualList.getEntry() == null) {
					interstitialProvidersManualList.setValueIndex(0);
				}
				interstitialProvidersManualList.setSummary(interstitialProvidersManualList.getEntry());
				interstitialProvidersManualList.setOnPreferenceChangeListener(new InterstitialProvidersChangeListener(this));
			}
		}
		
		Preference debugInfo = findPreference("debugInfo");
		if (debugInfo != null) {
			// Fixed lines are placed before whatever summary the XML already gave this preference.
			String summary = "Version type: FREE\n" + 
					"Is AdManager being used: true\n" +
					debugInfo.getSummary();
			debugInfo.setSummary(summary);
		}
	}

	@Override
	protected void onDestroy() {
		CheckBoxPreference facebook = (CheckBoxPreference)findPreference("facebook");
		if(facebook != null) {
			// Checked but not logged in at launch leads to login; unchecked but logged in leads to
			// logout. Matching states do nothing.
			if(facebook.isChecked() && !facebookLogged)
				GrooveRacerLibContext.getInstance().facebookLogin();
			else if(!facebook.isChecked() && facebookLogged)
				GrooveRacerLibContext.getInstance().facebookLogout();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		
		if(key.equals("notifications")) {
			// A CheckBoxPreference toggles itself before this callback runs, so isChecked is the
			// new state.
			if(((CheckBoxPreference)preference).isChecked()) {
				PushSubscription.subscribe( this.getApplicationContext() );
				EventTracker.logEvent("PushNotifications", "subscribed", "yes");
			} else {
				PushSubscription.unsubscribe( this.getApplicationContext() );
				EventTracker.logEvent("PushNotifications", "subscribed", "no");
			}
		} else if(key.equals("devBackend")) {
			if(((CheckBoxPreference)preference).isChecked()) {
				try {
					// Errors while creating the flag file are ignored.
					DevBackend.getFlagFile().createNewFile();
				} catch(Exception e) {
				}
			} else {
				DevBackend.getFlagFile().delete();
			}
		} else if(key.equals("consume")) {
			Billing billing = Billing.getInstance();
			// The listener gets this activity and the same Billing instance, for use once the
			// inventory refresh completes.
			billing.refreshInventory(this, new ConsumeInventoryListener(this, billing));
		}
		
		// Every click is reported as handled, whatever its key.
		return true;
	}

	/**
	 * Request code that ShowSettingsFunction passes to startActivityForResult.
	 */
	static final public int RC_ACTIVITY = 2010;
}
