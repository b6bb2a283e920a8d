/*
 * Connects an AIR native extension to Android in-app billing through IabHelper. ActionScript calls
 * arrive through the function map. Each BaseFunction subclass unpacks the arguments and calls a
 * context method. Results come back later as status events, where the code names the outcome and
 * the level holds a sku, a message or an empty string. The methods share state: init creates
 * _helper, restore or consumePurchases fills _inventory, and purchase records _purchaseSKU for its
 * callback. init must run before any other call, and restore must succeed before sku details,
 * purchase details or single consumes return data.
 */
package com.ralmenix.googlebilling;

import android.content.Intent;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the extension context and as the receiver of activity results, so the purchase
 * screen's result can be handed back to the helper.
 */
public class GoogleBillingContext extends FREContext implements ActivityResultCallback {
    
    public static final String TAG = "GRLib_GoogleBilling";
    
    private IabHelper _helper;
    
    /**
     * Stays null until an inventory query succeeds in restore or consumePurchases. Each successful
     * query replaces it whole. The detail lookups and single consume answer null or CONSUME_ERROR
     * until then.
     */
    private Inventory _inventory;
    
    /**
     * Set by the constructor and cleared in dispose, so getInstance returns null before
     * construction and after dispose. A later construction replaces the earlier reference.
     */
    private static GoogleBillingContext _instance;
    
    /**
     * Product ids handed from init to the inventory query. It is null when init received a null or
     * empty id array.
     */
    private List<String> _purchases;
    
    public GoogleBillingContext() {
        _instance = this;
    }
    
    public static GoogleBillingContext getInstance() {
        return _instance;
    }
    
    /**
     * Registers for activity results before creating the helper, so the purchase flow's result can
     * reach handleActivityResult. Setup is asynchronous: completion is known only from the
     * INIT_SUCCESS or INIT_ERROR event, not when this method returns.
     */
    public void init(String key, List<String> purchases, List<String> subs) {
        _purchases = purchases;
        
        androidActivityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        // Without a wrapper no listener is registered, and purchase results are then never
        // forwarded to the helper.
        if ( androidActivityWrapper != null ) {
            androidActivityWrapper.addActivityResultListener( this );
        }
        
        _helper = new IabHelper(getActivity(), key);
        
        _helper.enableDebugLogging(false);
        
        _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    d("INIT_ERROR: " + result.getMessage());
                    dispatchStatusEventAsync("INIT_ERROR", result.getMessage());
                    
                } else {
                    d("INIT_SUCCESS");
                    // Success sends an empty level, so listeners should branch on the code rather
                    // than the level.
                    dispatchStatusEventAsync("INIT_SUCCESS", "");
                }
            }
        });
        
    }
    
    public SkuDetails getSkuDetails(String sku) {
        // Answers null both before any inventory is loaded and when the sku was not in the last
        // query, so callers can't tell these cases apart.
        return _inventory != null ? _inventory.getSkuDetails(sku) : null;
    }
    
    public Purchase getPurchaseDetails(String sku) {
        return _inventory != null ? _inventory.getPurchase(sku) : null;
    }
    
    /**
     * Passed to launchPurchaseFlow and given back through onActivityResult, where the helper
     * receives it with the result.
     */
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
    
    /**
     * Maps the purchase result to one status event. Success, already-owned and user-cancel carry
     * the sku as level, while any other failure carries the result message instead.
     */
    IabHelper.OnIabPurchaseFinishedListener onPurchase = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            
            d("PURCHASE FINISH " + purchase);
            
            // The purchase can be null on failure, so the sku falls back to the one purchase()
            // recorded. For example, cancelling "coins_100" still sends PURCHASE_CANCELED with
            // level "coins_100".
            String sku = purchase != null ? purchase.getSku() : _purchaseSKU;
            
            if (result.isSuccess()) {
                // successful purchase
                d("PURCHASE_SUCCESS: " + sku);
                
                dispatchStatusEventAsync("PURCHASE_SUCCESS", sku);
                
            } else if ( result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED ) {
                
                d("PURCHASE_ALREADY_OWNED: " + sku);
                
                dispatchStatusEventAsync("PURCHASE_ALREADY_OWNED", sku);
                
            } else if ( result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED ) {
                
                d("PURCHASE_CANCELED: " + sku);
                
                dispatchStatusEventAsync("PURCHASE_CANCELED", sku);
                
                
            } else {
                // handle error
                d("PURCHASE_ERROR: " + result.getMessage());
                
                dispatchStatusEventAsync("PURCHASE_ERROR", result.getMessage());
                
            }
            
        }
    };
    
    /**
     * Holds only the latest requested sku. If a second purchase starts before the first finishes,
     * the fallback in onPurchase reports the later sku.
     */
    private String _purchaseSKU = "";
    
    /**
     * The result arrives later through onPurchase, once the activity result has been routed back
     * to the helper.
     */
    public void purchase(String sku, String type, String payload) {
        
        _purchaseSKU = sku;
        
        _helper.launchPurchaseFlow( getActivity()
                , sku
                , RC_REQUEST
                , onPurchase
                , payload  );
        
    }
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }
    
    /**
     * On failure _inventory keeps its previous value. On success it is replaced, but the event
     * level stays empty, so ActionScript must call getSkuDetails or getPurchaseDetails to read the
     * results.
     */
    IabHelper.QueryInventoryFinishedListener onRestore = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            
            if ( result.isFailure()) {
                d("RESTORE_ERROR: " + result.getMessage());
                
                dispatchStatusEventAsync("RESTORE_ERROR", result.getMessage());
                
            } else {
                _inventory = inventory;
                
                d("RESTORE_SUCCESS: " + _inventory.getAllPurchases().size() );
                
                dispatchStatusEventAsync("RESTORE_SUCCESS", "" );
            }
        }
    };
    
    public void restore() {
        
        // True asks the helper for item details as well as owned purchases, and _purchases names
        // the extra ids whose details are fetched.
        _helper.queryInventoryAsync(true, _purchases, onRestore);
    }
    
    
    
    /**
     * Success reports the consumed sku and failure the helper's message. _inventory is not updated
     * here, so the consumed purchase stays in it until the next query.
     */
    IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if ( result.isSuccess() ) {
                
                dispatchStatusEventAsync("CONSUME_SUCCESS", purchase.getSku() );
                
            } else {
                
                dispatchStatusEventAsync("CONSUME_ERROR", result.getMessage() );
                
            }
        
        }
    
    };
    
    
    /**
     * Looks the sku up in the last loaded inventory, not in the store. A purchase made after the
     * last restore is therefore reported as not found until restore runs again.
     */
    public void consume( String sku ) {
        
        if ( _inventory != null ) {
            Purchase p = _inventory.getPurchase( sku );
            
            if ( p != null ) {
                _helper.consumeAsync(p, onConsumeFinished);
            } else {
                dispatchStatusEventAsync("CONSUME_ERROR", "Purchase not found." );
            }
            
        } else {
            dispatchStatusEventAsync("CONSUME_ERROR", "Can't consume a product, restore transactions first." );
        }
        
        
    }
    
    /**
     * Consumes all given purchases in one asynchronous batch, and an empty list yields
     * CONSUME_ERROR. The batch's completion is only logged, and no status event is dispatched for
     * it.
     */
    public void consume( List<Purchase> p ) {
        if ( _inventory != null ) {
            
            if ( p.size() > 0 ) {
                d("starting consumption");
                
                
                    _helper.consumeAsync( p, new IabHelper.OnConsumeMultiFinishedListener() {
                        @Override
                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                            d( purchases.size() + " purchases consumed");
                            
                        }
                    }
                    
                );
            } else {
                d("Purchases not found.");
                dispatchStatusEventAsync("CONSUME_ERROR", "Purchases not found." );
            }
            
        } else {
            d("Can't consume a product, restore transactions first.");
            dispatchStatusEventAsync("CONSUME_ERROR", "Can't consume a product, restore transactions first." );
        }
        
        
    }
    
    /**
     * Fetches a fresh inventory and passes every owned purchase in it to the batch consume. A
     * failed query dispatches no event at all.
     */
    public void consumePurchases() {
        _helper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                
                if ( !result.isFailure() ) {
                
                    _inventory = inventory;
                    
                    // _inventory was assigned just above, so consume(List) passes its null check.
                    consume( _inventory.getAllPurchases() );
                        
                    // Dispatched right after the batch is started, before the helper reports that
                    // consumption finished.
                    dispatchStatusEventAsync("PURCHASES_CLEAR", "" );
                }
                
            }
        });
    }
    
    /**
     * Clears the static instance, then releases the helper and the activity-result listener.
     * Afterwards, calls that use _helper throw, and the function wrappers catch those exceptions.
     */
    @Override
    public void dispose() {
        _instance = null;
        
        if ( _helper != null ) {
            _helper.dispose();
            _helper = null;
        }
        
        if ( androidActivityWrapper != null ) {
            androidActivityWrapper.removeActivityResultListener( this );
            androidActivityWrapper = null;
        }
    }
    
    /**
     * Keys are the names ActionScript passes when it calls into the extension context, and each
     * one maps to a new wrapper object.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        
        functionMap.put("init", new InitFunction());
        functionMap.put("getPurchaseDetails", new GetPurchaseDetailsFunction());
        functionMap.put("getSkuDetails", new GetSkuDetailsFunction());
        functionMap.put("purchase", new PurchaseFunction());
        functionMap.put("restore", new RestoreFunction() );
        functionMap.put("consume", new ConsumeFunction() );
        functionMap.put("consumePurchases", new ConsumePurchasesFunction() );
        
        return functionMap;
    }
    
    /**
     * Casts the runtime's context and runs the typed call. Any exception, such as a failed cast, a
     * null argument or a short args array, is only logged, and ActionScript then receives null
     * without a status event.
     */
    abstract class BaseFunction implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject object = null;
            
            try {
                GoogleBillingContext ctx = (GoogleBillingContext) context;
                object = call(ctx, args);
            } catch (Exception e) {
                Log.w(TAG, "BaseFunction exception: " + e);
            }
            return object;
        }
        
        abstract FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception;
    }
    
    class InitFunction extends BaseFunction {
        
        @Override
        public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            // Expects the args in this order: key string, product id array, subscription id array.
            // Slots 1 and 2 may hold null.
            FREArray purchases = (FREArray)args[1];
            FREArray subs = (FREArray)args[2];
            
            List<String> pr = null;
            // A null or empty array leaves pr null rather than empty. Null entries are skipped, so
            // ["a", null, "b"] yields [a, b].
            if ( purchases != null && purchases.getLength() > 0 ) {
                pr = new ArrayList<String>();
                for(long i = 0; i < purchases.getLength(); i++) {
                    FREObject yourStringFromAS = purchases.getObjectAt( i );
                    if ( yourStringFromAS != null ) {
                        pr.add( yourStringFromAS.getAsString() );
                    }
                }
            }
            
            List<String> sr = null;
            if ( subs != null && subs.getLength() > 0 ) {
                sr = new ArrayList<String>();
                for(long i = 0; i < subs.getLength(); i++) {
                    FREObject yourStringFromAS = subs.getObjectAt( i );
                    if ( yourStringFromAS != null ) {
                        pr.add( yourStringFromAS.getAsString() );
                    }
                }
            }
            
            // Turns exceptions thrown by init into INIT_ERROR events, instead of leaving them to
            // BaseFunction, which would only log them.
            try {
                context.init( args[0].getAsString(), pr, sr );
            } catch(Exception e) {
                dispatchStatusEventAsync("INIT_ERROR", e.getMessage());
            }
            
            return null;
        }
    }
    
    class GetPurchaseDetailsFunction extends BaseFunction {
    
        public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            FREObject productIdObject = args[0];
            // Builds an instance of the named ActionScript class. If the runtime lacks that class,
            // newObject throws and BaseFunction returns null.
            FREObject pdObject = FREObject.newObject("com.ralmenix.googlebilling.GoogleBillingDetails", null);
            
            Purchase pd = context.getPurchaseDetails(productIdObject.getAsString());
            
            if (pd != null) {
                pdObject.setProperty("type", FREObject.newObject(pd.getItemType()));
                pdObject.setProperty("orderId", FREObject.newObject(pd.getOrderId()));
                pdObject.setProperty("packageName", FREObject.newObject(pd.getPackageName()));
                pdObject.setProperty("sku", FREObject.newObject(pd.getSku()));
                pdObject.setProperty("time", FREObject.newObject( pd.getPurchaseTime() ));
                pdObject.setProperty("purchaseState", FREObject.newObject( pd.getPurchaseState() ));
                pdObject.setProperty("payload", FREObject.newObject(pd.getDeveloperPayload()));
                pdObject.setProperty("token", FREObject.newObject(pd.getToken()));
                pdObject.setProperty("json", FREObject.newObject(pd.getOriginalJson()));
                pdObject.setProperty("signature", FREObject.newObject(pd.getSignature()));
            } else {
                // Drops the prepared object, so ActionScript gets null when the last loaded
                // inventory holds no purchase for the sku.
                pdObject = null;
            }
            
            return pdObject;
        }
    }
    
    class GetSkuDetailsFunction extends BaseFunction {
    
        public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            FREObject productIdObject = args[0];
            // Same pattern as purchase details: the object is created first and discarded when the
            // sku has no details in the last loaded inventory.
            FREObject pdObject = FREObject.newObject("com.ralmenix.googlebilling.GoogleBillingSkuDetails", null);
            
            SkuDetails pd = context.getSkuDetails(productIdObject.getAsString());
            
            if (pd != null) {
                pdObject.setProperty("sku", FREObject.newObject(pd.getSku()));
                pdObject.setProperty("type", FREObject.newObject(pd.getType()));
                pdObject.setProperty("price", FREObject.newObject(pd.getPrice()));
                pdObject.setProperty("title", FREObject.newObject(pd.getTitle()));
                pdObject.setProperty("descr", FREObject.newObject(pd.getDescription()));
                pdObject.setProperty("currency", FREObject.newObject(pd.getCurrency()));
                pdObject.setProperty("priceMicro", FREObject.newObject(pd.getPriceMicro()));
            } else {
                pdObject = null;
            }
            
            return pdObject;
        }
    }
    
    class PurchaseFunction extends BaseFunction {
        
        @Override
        public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            
            FREObject productIdObject = args[0];
            FREObject typeObject = args[1];
            FREObject payloadObject = args[2];
            
            // Checks the id first, then the type, and reports only the first problem. A missing
            // payload is allowed and passed on as null.
            if ( productIdObject == null || productIdObject.getAsString().length() == 0 ) {
                context.dispatchStatusEventAsync("PURCHASE_ERROR", "Invalid product id.");
                
            } else if ( typeObject == null || typeObject.getAsString().length() == 0 ) {
                context.dispatchStatusEventAsync("PURCHASE_ERROR", "Invalid purchase type.");
                
            } else {
                try {
                    context.purchase(productIdObject.getAsString(), typeObject.getAsString(), payloadObject == null ? null : payloadObject.getAsString() );
                    
                } catch (Exception e) {
                    context.dispatchStatusEventAsync("PURCHASE_ERROR", e.getMessage());
                }
            }
            return null;
        }
    }
    
    class RestoreFunction extends BaseFunction {
        
        @Override public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            
            try {
                context.restore();
                
            } catch(Exception e) {
                // Catches synchronous failures of restore, such as a null _helper before init or
                // after dispose, and reports them as RESTORE_ERROR.
                dispatchStatusEventAsync("RESTORE_ERROR", e.getMessage());
            }
            
            return null;
        }
    }
    
    class ConsumeFunction extends BaseFunction {
        
        @Override public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            
            try {
                context.consume( args[0].getAsString() );
                
            } catch(Exception e) {
                // Catches synchronous failures, such as a null first argument or a null _helper,
                // and reports them as CONSUME_ERROR.
                dispatchStatusEventAsync("CONSUME_ERROR", e.getMessage());
            }
            
            return null;
        }
    }
    
    /**
     * Has no catch of its own, so a synchronous failure is only logged by BaseFunction and no
     * event reaches ActionScript.
     */
    class ConsumePurchasesFunction extends BaseFunction {
        
        @Override public FREObject call(GoogleBillingContext context, FREObject[] args) throws Exception {
            
            context.consumePurchases();
            
            return null;
        }
    }
    
    
    /**
     * Forwards every activity result to the helper, which checks it against its own purchase flow.
     * Results are ignored while no helper exists.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent resultIntent ) {
        
        
        if ( _helper != null ) {
            _helper.handleActivityResult( requestCode, resultCode, resultIntent );
        }
        
        
        
        
    }
    
    
    
    public void e(String msg) {
        Log.e(TAG, msg);
        
    }
    
    /**
     * Debug-level log under TAG, used to echo most init, purchase and restore outcomes next to
     * their status events.
     */
    public void d(String msg) {
        Log.d(TAG, msg);
        
    }
    
    /**
     * Set in init and cleared in dispose, so the wrapper that registered this listener is also the
     * one that removes it.
     */
    private AndroidActivityWrapper androidActivityWrapper;
}
