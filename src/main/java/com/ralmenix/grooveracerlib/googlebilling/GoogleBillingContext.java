/*
 * Extension context for the billing functions: it registers six callable functions, exposes the
 * most recently constructed context through a static field, and relays a PURCHASES_CLEAR status
 * event. Disposing it clears that field and disposes the Billing singleton if one exists.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class GoogleBillingContext extends FREContext {
	private static GoogleBillingContext instance = null;

	public GoogleBillingContext() {
		instance = this;
	}

	public static GoogleBillingContext getInstance() {
		return instance;
	}

	@Override
	public void dispose() {
		// The field is cleared even if a newer context has since replaced this one in it.
		instance = null;

		Billing billing = Billing.getInstance();
		if (billing != null) {
			billing.dispose();
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map holding new function objects is built on each call.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("init", new InitFunction());
		functions.put("purchase", new PurchaseFunction());
		functions.put("restore", new RestoreFunction());
		functions.put("consume", new ConsumeFunction());
		functions.put("getPurchaseDetails", new GetPurchaseDetailsFunction());
		functions.put("getSkuDetails", new GetSkuDetailsFunction());
		return functions;
	}

	public String getLog() {
		return "GRLib_GoogleBilling";
	}

	public void purchasesClear() {
		dispatchStatusEventAsync("PURCHASES_CLEAR", "");
	}

}
