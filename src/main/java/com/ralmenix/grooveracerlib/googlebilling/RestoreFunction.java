/*
 * Converts two ActionScript arrays, product ids and consumable ids, into Java string lists and
 * passes both to Billing.restore.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;

public class RestoreFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Billing billing = Billing.getInstance();
			FREArray skusArray = (FREArray)args[0];
			FREArray consumablesArray = (FREArray)args[1];
			ArrayList<String> skus = null;
			ArrayList<String> consumables = null;
			// A null or empty array yields a null list rather than an empty one, so restore
			// receives null for that argument.
			if (skusArray != null && skusArray.getLength() > 0L) {
				skus = new ArrayList<String>();

				// Null elements are skipped: ["a", null, "b"] becomes [a, b], while [] leaves the
				// list null.
				for(long i = 0L; i < skusArray.getLength(); ++i) {
					FREObject o = skusArray.getObjectAt(i);
					if (o != null) {
						skus.add(o.getAsString());
					}
				}
			}

			if (consumablesArray != null && consumablesArray.getLength() > 0L) {
				consumables = new ArrayList<String>();

				for(long i = 0L; i < consumablesArray.getLength(); ++i) {
					FREObject o = consumablesArray.getObjectAt(i);
					if (o != null) {
						consumables.add(o.getAsString());
					}
				}
			}

			billing.restore(skus, consumables);
		} catch (Exception e) {
		}

		return null;
	}
}
