/*
 * Parses one purchase's JSON string into public fields, keeping the raw JSON and its signature
 * beside them.
 */
package com.android.payment.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned purchase, as the billing service's purchase data gives it.
 */
public class PurchaseDetails {
	public String type;
	public String orderId;
	public String packageName;
	public String sku;
	public long time;
	public int purchaseState;
	public String payload;
	public String token;
	public String json;
	public String signature;

	/**
	 * Only productId is required, and a missing one throws JSONException. Other fields become an
	 * empty string or 0 when absent; type comes from the caller, not from the JSON.
	 */
	public PurchaseDetails(String type, String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.type = type;
		this.orderId = o.optString("orderId");
		this.packageName = o.optString("packageName");
		this.sku = o.getString("productId");
		this.time = o.optLong("purchaseTime");
		this.purchaseState = o.optInt("purchaseState");
		this.payload = o.optString("developerPayload");
		this.token = o.optString("purchaseToken");
		this.json = json;
		this.signature = signature;
	}
}
