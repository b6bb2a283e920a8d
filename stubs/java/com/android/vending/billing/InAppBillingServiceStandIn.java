// Stand-in for the Play Store's in-app billing service (version 3). It answers unpaid: its buy
// screen (BuyActivity) comes back cancelled and it owns nothing, unless a test's own call to
// payWith makes the purchases of a sku paid, signed with a key that test made. Its product list is
// filled by the caller with addProduct.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
    static final String TAG = "Vending";
    static final int OK = 0, CANCELED = 1, UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            ALREADY_OWNED = 7, NOT_OWNED = 8;
    static InAppBillingServiceStandIn current;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final Map<String, PrivateKey> paid = new HashMap<String, PrivateKey>();
    /** owned purchases by sku: the purchase data, its signature and its token */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private int orders;

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
        current = this;
    }

    public void addProduct(String sku, String type, String price, String title, String description) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("title", title).put("description", description));
    }

    /** For a test only: the buy screen of this sku answers paid, signed with the test's key. */
    public void payWith(String sku, PrivateKey key) {
        paid.put(sku, key);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && product.optString("type").equals(type))
                details.add(product.toString());
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        JSONObject product = products.get(sku);
        if (product == null || !product.optString("type").equals(type))
            return response(ITEM_UNAVAILABLE);
        if (owned.containsKey(sku))
            return response(ALREADY_OWNED);
        Intent buy = new Intent(context, BuyActivity.class).putExtra("sku", sku).putExtra("packageName", packageName)
                .putExtra("payload", developerPayload);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    /**
     * This stub ignores the continuation token and always answers in one page. The Play Store
     * service can page its answer with INAPP_CONTINUATION_TOKEN.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (products.get(purchase.getKey()).optString("type").equals(type)) {
                data.add(purchase.getValue()[0]);
                signatures.add(purchase.getValue()[1]);
            }
        }
        Bundle answer = response(OK);
        // Every owned sku goes into the item list whatever its type. The Play Store service lists
        // only the skus of the asked type, matching the data list entry for entry.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                Log.i(TAG, "consumed " + purchase.getKey());
                return OK;
            }
        }
        return NOT_OWNED;
    }

    /** The buy screen's answer: cancelled, unless the sku is paid. */
    Intent buy(String sku, String packageName, String payload) throws Exception {
        PrivateKey key = paid.get(sku);
        if (key == null) {
            Log.i(TAG, "buy " + sku + ": not paid");
            return new Intent().putExtra("RESPONSE_CODE", CANCELED);
        }
        orders++;
        String token = "token." + orders + "." + sku;
        String data = new JSONObject().put("orderId", "order." + orders).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        String signature = android.util.Base64.encodeToString(signer.sign(), android.util.Base64.NO_WRAP);
        owned.put(sku, new String[] { data, signature, token });
        Log.i(TAG, "buy " + sku + ": paid");
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
