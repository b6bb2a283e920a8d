package com.ixtenix.funnetworks.util;

import android.content.Context;

public class Utils {
	public static final String PREFS = "funnetworks";

	/**
	 * Keeps the install referrer in the app's private preferences.
	 */
	public static void storeReferrer(Context context, String referrer) {
		// commit writes before returning; its result is ignored.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
	}
}
