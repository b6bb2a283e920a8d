/*
 * Passes the first argument string to Billing.consume; any exception is swallowed and the caller
 * always gets null.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ConsumeFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Billing.getInstance().consume(args[0].getAsString());
		} catch (Exception e) {
		}

		return null;
	}
}
