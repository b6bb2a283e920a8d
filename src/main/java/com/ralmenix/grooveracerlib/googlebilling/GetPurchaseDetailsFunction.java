/*
 * Looks up stored purchase details for a product id and copies them into a new ActionScript
 * object. That object is created by class name before the lookup, so the script side must define
 * the class or the call ends in the catch. A missing record, a bad argument or any exception all
 * give null.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.payment.utils.PurchaseDetails;

public class GetPurchaseDetailsFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FREObject skuObject = args[0];
			FREObject purchaseDetailsObject = FREObject.newObject("com.ralmenix.grooveracerlib.googlebilling.GoogleBillingDetails", null);

			PurchaseDetails purchaseDetails = Billing.getInstance().getPurchaseDetails(skuObject.getAsString());
			// Without details, the empty object built above is dropped and null is returned
			// instead.
			if (purchaseDetails != null) {
				// Each of the ten fields is copied under the same property name that it has in
				// PurchaseDetails.
				purchaseDetailsObject.setProperty("type", FREObject.newObject(purchaseDetails.type));
				purchaseDetailsObject.setProperty("orderId", FREObject.newObject(purchaseDetails.orderId));
				purchaseDetailsObject.setProperty("packageName", FREObject.newObject(purchaseDetails.packageName));
				purchaseDetailsObject.setProperty("sku", FREObject.newObject(purchaseDetails.sku));
				purchaseDetailsObject.setProperty("time", FREObject.newObject(purchaseDetails.time));
				purchaseDetailsObject.setProperty("purchaseState", FREObject.newObject(purchaseDetails.purchaseState));
				purchaseDetailsObject.setProperty("payload", FREObject.newObject(purchaseDetails.payload));
				purchaseDetailsObject.setProperty("token", FREObject.newObject(purchaseDetails.token));
				purchaseDetailsObject.setProperty("json", FREObject.newObject(purchaseDetails.json));
				purchaseDetailsObject.setProperty("signature", FREObject.newObject(purchaseDetails.signature));
				return purchaseDetailsObject;
			}
		} catch (Exception e) {
		}

		return null;
	}
}
