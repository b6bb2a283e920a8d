/*
 * Initializes the Billing singleton with the host activity, this context and the first argument
 * string; exceptions are swallowed and null is always returned.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GoogleBillingContext c = (GoogleBillingContext)context;
		try {
			Billing.getInstance().init(c.getActivity(), c, args[0].getAsString());
		} catch (Exception e) {
		}

		return null;
	}
}
