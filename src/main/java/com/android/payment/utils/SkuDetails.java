/*
 * Parses one sku details JSON string into public fields.
 */
package com.android.payment.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, as the billing service's sku details give them.
 */
public class SkuDetails {
	public String sku;
	public String type;
	public String price;
	public String title;
	public String description;

	/**
	 * Only productId is required; any other field that is absent becomes an empty string.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.type = o.optString("type");
		this.price = o.optString("price");
		this.title = o.optString("title");
		this.description = o.optString("description");
	}
}
