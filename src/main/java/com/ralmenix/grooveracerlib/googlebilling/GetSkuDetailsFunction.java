/*
 * Returns an ActionScript object describing a product listing, or null when Billing has no details
 * for the id or any step throws.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.payment.utils.SkuDetails;

public class GetSkuDetailsFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FREObject skuObject = args[0];
			FREObject skuDetailsObject = FREObject.newObject("com.ralmenix.grooveracerlib.googlebilling.GoogleBillingSkuDetails", null);

			SkuDetails skuDetails = Billing.getInstance().getSkuDetails(skuObject.getAsString());
			if (skuDetails != null) {
				skuDetailsObject.setProperty("sku", FREObject.newObject(skuDetails.sku));
				skuDetailsObject.setProperty("type", FREObject.newObject(skuDetails.type));
				skuDetailsObject.setProperty("price", FREObject.newObject(skuDetails.price));
				skuDetailsObject.setProperty("title", FREObject.newObject(skuDetails.title));
				// The description is exposed under the shorter property name "descr", unlike the
				// other four fields, which keep their names.
				skuDetailsObject.setProperty("descr", FREObject.newObject(skuDetails.description));
				return skuDetailsObject;
			}
		} catch (Exception e) {
		}

		return null;
	}
}
