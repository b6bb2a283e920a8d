/*
 * Runs in-app purchases against the Play billing service through one shared instance. init binds
 * the service, purchase and handlePurchaseResult take a buy through a BillingActivity, restore
 * reloads owned purchases and sku details, and consume uses a purchase up. Results are reported as
 * status events through dispatch to the GoogleBillingContext given to init. The order of calls
 * matters: init comes first, schedulePurchase must run before purchase reads its sku, and consume
 * finds only tokens that restore or a successful purchase put in purchases.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.payment.utils.PurchaseDetails;
import com.android.payment.utils.SkuDetails;
import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-app billing engine, on the Play Store's in-app billing service (API version 3). Events go
 * to the GoogleBillingContext given to init.
 */
public class Billing {
	private static final String TAG = "GRLib_GoogleBilling";
	private static final int API_VERSION = 3;
	/**
	 * handlePurchaseResult ignores any request code other than this one.
	 */
	static final int RC_PURCHASE = 10001;
	/**
	 * Billing service response codes as this class checks them: 0 for OK, 1 for cancelled, 7 for
	 * already owned.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static Billing instance;

	private Context appContext;
	private String packageName;
	private GoogleBillingContext billingContext;
	private String publicKey;
	private ServiceConnection connection;
	private IInAppBillingService service;

	/**
	 * Describes the one purchase in flight: the sku, type and payload come from schedulePurchase,
	 * and the activity from purchase.
	 */
	private BillingActivity purchaseActivity;
	private String purchaseSku;
	private String purchaseType;
	private String purchasePayload;

	/**
	 * Keyed by sku; init replaces both maps, and so does a successful restore.
	 */
	private Map<String, PurchaseDetails> purchases = new HashMap<String, PurchaseDetails>();
	private Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public static Billing getInstance() {
		if (instance == null)
			instance = new Billing();
		return instance;
	}

	public BillingActivity activity() {
		return purchaseActivity;
	}

	public GoogleBillingContext context() {
		return billingContext;
	}

	/**
	 * Binds the billing service, with nothing restored yet; INIT_SUCCESS once it is bound and
	 * supports in-app billing.
	 */
	public void init(Activity activity, GoogleBillingContext context, String key) {
		// Unbinds any earlier connection first, so repeated init calls keep just one binding.
		dispose();
		appContext = activity.getApplicationContext();
		packageName = activity.getPackageName();
		billingContext = context;
		publicKey = key;
		purchases = new HashMap<String, PurchaseDetails>();
		skuDetails = new HashMap<String, SkuDetails>();
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Any answer other than 0 reports INIT_ERROR with that code.
					int response = service.isBillingSupported(API_VERSION, packageName, "inapp");
					if (response == RESULT_OK)
						dispatch("INIT_SUCCESS", "");
					else
						dispatch("INIT_ERROR", "Billing is not supported: " + response);
				} catch (Exception e) {
					// If the remote call fails, service stays null, so later calls throw "Billing
					// is not initialized."
					service = null;
					dispatch("INIT_ERROR", "Billing service is unavailable.");
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When the bind fails, connection is cleared so dispose does not unbind it.
		if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			dispatch("INIT_ERROR", "Billing service is unavailable.");
		}
	}

	public void schedulePurchase(String sku, String type, String devPayload) {
		purchaseSku = sku;
		purchaseType = type;
		purchasePayload = devPayload;
	}

	/**
	 * Runs from BillingActivity.onCreate: starts the store's buy screen for result from it, or ends
	 * the purchase with an event.
	 */
	public void purchase(BillingActivity activity) {
		purchaseActivity = activity;
		try {
			// If the service is not bound, service() throws, and that ends up as PURCHASE_ERROR
			// with its message.
			Bundle answer = service().getBuyIntent(API_VERSION, packageName, purchaseSku, purchaseType, purchasePayload);
			int response = responseCode(answer);
			if (response == RESULT_OK) {
				PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
				// On success the activity stays open; handlePurchaseResult finishes it once the
				// store answers.
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
				return;
			}
			purchaseFailed(response);
		} catch (Exception e) {
			dispatch("PURCHASE_ERROR", e.getMessage());
		}
		// Reached only when the buy screen was not started, so the activity closes right away.
		activity.finish();
	}

	public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, leaving those results to the caller.
		if (requestCode != RC_PURCHASE)
			return false;
		// A null data intent counts as cancelled, and a missing RESPONSE_CODE counts as OK.
		int response = data == null ? RESULT_USER_CANCELED : responseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// A failed signature check throws here and is reported as PURCHASE_ERROR.
				if (!verify(json, signature))
					throw new SecurityException("Signature verification failed.");
				PurchaseDetails purchase = new PurchaseDetails(purchaseType, json, signature);
				// Replaces any earlier purchase of the same sku.
				purchases.put(purchase.sku, purchase);
				dispatch("PURCHASE_SUCCESS", purchase.sku);
			} catch (Exception e) {
				dispatch("PURCHASE_ERROR", e.getMessage());
			}
		} else {
			// Example: RESULT_CANCELED with response 0 becomes 1, giving PURCHASE_CANCELED;
			// RESULT_OK with response 7 gives PURCHASE_ALREADY_OWNED.
			purchaseFailed(resultCode == Activity.RESULT_CANCELED && response == RESULT_OK ? RESULT_USER_CANCELED : response);
		}
		if (purchaseActivity != null)
			purchaseActivity.finish();
		return true;
	}

	public void endPurchase(BillingActivity activity) {
		// Cleared only when it is the same activity, so a late call from an older activity leaves
		// a newer one in place.
		if (purchaseActivity == activity)
			purchaseActivity = null;
	}

	/**
	 * Queries the owned purchases and the details of the given skus, then consumes the owned
	 * consumables.
	 */
	public void restore(List<String> skus, List<String> consumables) {
		try {
			// Results build up in local maps and replace the fields only after every query
			// succeeds, so a failure leaves the previous maps in place.
			Map<String, PurchaseDetails> owned = new HashMap<String, PurchaseDetails>();
			String continuation = null;
			// Fetches page after page until the service returns no continuation token.
			do {
				Bundle answer = service().getPurchases(API_VERSION, packageName, "inapp", continuation);
				check(responseCode(answer));
				ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); i++) {
					// The i-th signature belongs to the i-th purchase data; purchases that fail
					// the check are logged and left out.
					if (verify(data.get(i), signatures.get(i))) {
						PurchaseDetails purchase = new PurchaseDetails("inapp", data.get(i), signatures.get(i));
						owned.put(purchase.sku, purchase);
					} else {
						Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
					}
				}
				continuation = answer.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuation != null);

			Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
			if (skus != null) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				// The service was already checked by service() in the loop above.
				Bundle answer = service.getSkuDetails(API_VERSION, packageName, "inapp", query);
				check(responseCode(answer));
				for (String json : answer.getStringArrayList("DETAILS_LIST")) {
					SkuDetails sku = new SkuDetails(json);
					details.put(sku.sku, sku);
				}
			}
			purchases = owned;
			skuDetails = details;
		} catch (Exception e) {
			dispatch("RESTORE_ERROR", e.getMessage());
			return;
		}
		dispatch("RESTORE_SUCCESS", "");

		// Consuming happens after RESTORE_SUCCESS, and each consume sends its own event;
		// purchasesClear runs even when nothing was consumed.
		if (consumables != null) {
			for (String sku : consumables) {
				PurchaseDetails purchase = purchases.get(sku);
				if (purchase != null)
					consume(purchase.token);
			}
			billingContext.purchasesClear();
		}
	}

	public void consume(String token) {
		PurchaseDetails purchase = null;
		// A linear search by token; if two purchases share a token, the last one found wins.
		for (PurchaseDetails p : purchases.values()) {
			if (p.token.equals(token))
				purchase = p;
		}
		if (purchase == null) {
			dispatch("CONSUME_ERROR", "Purchase not found.");
			return;
		}
		try {
			check(service().consumePurchase(API_VERSION, packageName, token));
			// Removed only after the service has accepted the consumption.
			purchases.remove(purchase.sku);
			dispatch("CONSUME_SUCCESS", purchase.sku);
		} catch (Exception e) {
			dispatch("CONSUME_ERROR", e.getMessage());
		}
	}

	public PurchaseDetails getPurchaseDetails(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public void dispose() {
		// Safe to call twice: a null connection skips the unbind. The purchase maps are kept.
		if (connection != null)
			appContext.unbindService(connection);
		connection = null;
		service = null;
	}

	private void purchaseFailed(int response) {
		if (response == RESULT_USER_CANCELED)
			dispatch("PURCHASE_CANCELED", purchaseSku);
		else if (response == RESULT_ITEM_ALREADY_OWNED)
			dispatch("PURCHASE_ALREADY_OWNED", purchaseSku);
		else
			dispatch("PURCHASE_ERROR", "Purchase failed: response " + response);
	}

	/**
	 * The purchase data must be signed (SHA1withRSA) by the key whose base64 X.509 form was given to
	 * init.
	 */
	private boolean verify(String json, String signature) {
		if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(json) || TextUtils.isEmpty(signature))
			return false;
		try {
			// The key is decoded and parsed on every call; bad base64 or a bad key is logged and
			// gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(json.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature check: " + e);
			return false;
		}
	}

	private IInAppBillingService service() {
		if (service == null)
			throw new IllegalStateException("Billing is not initialized.");
		return service;
	}

	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// A null bundle or a missing code counts as OK; the Number cast takes an Integer or a
		// Long.
		return code == null ? RESULT_OK : ((Number) code).intValue();
	}

	private static void check(int response) throws Exception {
		if (response != RESULT_OK)
			throw new Exception("Billing service answered " + response + ".");
	}

	private void dispatch(String code, String level) {
		// Every event is logged; before init sets a context, events are only logged.
		Log.d(TAG, code + ": " + level);
		if (billingContext != null)
			billingContext.dispatchStatusEventAsync(code, level);
	}
}
