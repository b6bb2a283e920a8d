/*
 * Starts a purchase by checking the arguments, recording them on Billing and launching
 * BillingActivity, whose onCreate carries out the purchase.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PurchaseFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GoogleBillingContext c = (GoogleBillingContext)context;

		try {
			// Nothing happens while Billing still holds an activity, so further requests are
			// dropped until it returns null again.
			if (Billing.getInstance().activity() == null) {
				FREObject sku = args[0];
				FREObject type = args[1];
				FREObject devId = args[2];
				// An empty or null product id or type dispatches PURCHASE_ERROR through Billing's
				// context and returns without launching anything.
				if (sku == null || sku.getAsString().length() == 0) {
					Billing.getInstance().context().dispatchStatusEventAsync("PURCHASE_ERROR", "Invalid product id.");
					return null;
				}

				if (type == null || type.getAsString().length() == 0) {
					Billing.getInstance().context().dispatchStatusEventAsync("PURCHASE_ERROR", "Invalid purchase type.");
					return null;
				}

				// Scheduling comes before startActivity so the details are in place when
				// BillingActivity.onCreate calls purchase; a null developer id argument is passed
				// on as null.
				Billing.getInstance().schedulePurchase(sku.getAsString(), type.getAsString(), devId == null ? null : devId.getAsString());
				Intent intent = new Intent(c.getActivity(), BillingActivity.class);
				c.getActivity().startActivity(intent);
			}
		} catch (Exception e) {
		}

		return null;
	}
}
