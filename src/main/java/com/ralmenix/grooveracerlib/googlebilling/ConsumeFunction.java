package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ConsumeFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GoogleBillingContext c = (GoogleBillingContext) context;
		// The log tag is fetched but not used, here and in the catch.
		c.getLog();
		try {
			FREObject purchaseToken = args[0];

			// args[0] is the purchase token. Any failure is swallowed and the call returns null.
			Billing.getInstance().consume(purchaseToken.getAsString());
		} catch (Exception e) {
			c.getLog();
		}

		return null;
	}
}
