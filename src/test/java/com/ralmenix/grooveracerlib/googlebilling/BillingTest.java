/*
 * Tests the googlebilling context end to end against a billing service that runs in the same
 * process. Before each test, Robolectric routes the Play Store billing bind intent to a store that
 * sells two products. The test makes an RSA key pair and passes its public half to init, then
 * clears the events that init produced. Each test then drives the context through call with
 * function names and checks the status events it dispatches. A purchase starts BillingActivity,
 * which starts the store's buy screen; buy replays that hand-off. A test chooses with payWith
 * whether a sku's purchases are paid, and which key signs them.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.ralmenix.grooveracerlib.AirTestCase;
import com.ralmenix.grooveracerlib.GrooveRacerLibExtension;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BillingTest extends AirTestCase {
    /**
     * The bind intent for the Play Store billing service. openStore sends its bindings to the
     * store. declareActionUnbindable on its action makes binding fail.
     */
    static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    InAppBillingServiceStandIn store;
    FREContext billing;
    /**
     * The public half goes to init. Purchases signed with the private half through payWith pass
     * verification, and those signed with any other key fail it.
     */
    KeyPair keys;

    @Before
    public void openStore() throws Exception {
        Application app = activity.getApplication();
        store = new InAppBillingServiceStandIn(app);
        store.addProduct("gold", "inapp", "$0.99", "Gold", "A pile of gold");
        store.addProduct("gems", "inapp", "$1.99", "Gems", "Shiny gems");
        // The route is registered before init, which binds to this service. Without it, the bind
        // in init would not reach the store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND, new ComponentName("com.android.vending", "Billing"), store);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        billing = new GrooveRacerLibExtension().createContext("googlebilling");
        // The key's X.509 encoding as one line of Base64, the form that init takes as its
        // argument.
        call(billing, "init", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Drops what the init above dispatched, so each test's expected list holds only its own
        // events.
        events.clear();
    }

    @After
    public void dispose() {
        // Runs after every test, even one that has already disposed the context itself.
        billing.dispose();
    }

    /** Runs a purchase through BillingActivity and the store's buy screen; returns BillingActivity. */
    ActivityController<BillingActivity> buy(String sku) {
        // "dev-1" is the developer payload, which aPaidPurchase… later reads back as the
        // purchase's payload property.
        call(billing, "purchase", sku, "inapp", "dev-1");
        // purchase only starts BillingActivity on the host activity. The test builds that activity
        // from the started intent and runs setup, which creates, starts and resumes it.
        ActivityController<BillingActivity> purchase = Robolectric.buildActivity(BillingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // BillingActivity starts the buy screen through an IntentSender. Null here means it
        // finished without one, as happens for an unknown sku (response 4) or an owned one.
        Intent buyIntent = shadowOf(activity).getNextStartedActivity();
        if (buyIntent != null) {
            assertEquals(Billing.RC_PURCHASE, shadowOf(purchase.get()).getLastIntentSenderRequest().requestCode);
            BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, buyIntent).setup().get();
            // Returns the buy screen's result code and intent to BillingActivity under the request
            // code it asked for, as Android would.
            shadowOf(purchase.get()).callOnActivityResult(Billing.RC_PURCHASE, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        }
        // Every path must leave BillingActivity finishing. The full teardown afterwards lets
        // Billing drop its activity, which anUnpaidPurchase checks.
        assertTrue(purchase.get().isFinishing());
        purchase.pause().stop().destroy();
        return purchase;
    }

    /**
     * restore takes its sku lists in this form.
     */
    FREArray array(String... values) {
        FREObject[] elements = new FREObject[values.length];
        for (int i = 0; i < values.length; i++)
            elements[i] = FREObject.newObject(values[i]);
        return new FREArray(elements);
    }

    @Test
    public void initSucceedsOnTheBoundStoreAndFailsWithoutOne() {
        // Disposes first, so that the next init binds afresh. The second init then fails because
        // the action has been made unbindable.
        billing.dispose();
        call(billing, "init", "KEY");
        shadowOf(activity.getApplication()).declareActionUnbindable(BIND.getAction());
        call(billing, "init", "KEY");
        assertEquals(Arrays.asList("INIT_SUCCESS ", "INIT_ERROR Billing service is unavailable."), events);
    }

    @Test
    public void purchaseChecksItsArguments() {
        // An empty sku, and then an empty type, are rejected before any activity starts.
        call(billing, "purchase", "", "inapp", "dev");
        call(billing, "purchase", "gold", "", "dev");
        assertEquals(Arrays.asList("PURCHASE_ERROR Invalid product id.", "PURCHASE_ERROR Invalid purchase type."), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnpaidPurchaseComesBackCancelled() {
        // Without payWith, the buy screen answers CANCELED (1), and Billing no longer holds an
        // activity afterwards.
        buy("gold");
        assertEquals(Arrays.asList("PURCHASE_CANCELED gold"), events);
        assertNull(Billing.getInstance().activity());
    }

    @Test
    public void anUnknownProductIsAnError() {
        // silver was never added, so getBuyIntent answers ITEM_UNAVAILABLE. That is response 4 in
        // the error text, and no buy screen starts.
        buy("silver");
        assertEquals(Arrays.asList("PURCHASE_ERROR Purchase failed: response 4"), events);
    }

    @Test
    public void aPaidPurchaseSignedForTheKeySucceedsAndIsOwned() {
        store.payWith("gold", keys.getPrivate());
        buy("gold");
        // The store now owns gold, so getBuyIntent answers ALREADY_OWNED (7) and no buy screen
        // starts.
        buy("gold");
        assertEquals(Arrays.asList("PURCHASE_SUCCESS gold", "PURCHASE_ALREADY_OWNED gold"), events);
        assertEquals("dev-1", call(billing, "getPurchaseDetails", "gold").getProperty("payload").getAsString());
    }

    @Test
    public void aPurchaseWithABadSignatureIsAnError() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The purchase is signed with a freshly made key, so verifying it with init's public key
        // fails and no details are kept.
        store.payWith("gold", generator.generateKeyPair().getPrivate());
        buy("gold");
        assertEquals(Arrays.asList("PURCHASE_ERROR Signature verification failed."), events);
        assertNull(call(billing, "getPurchaseDetails", "gold"));
    }

    @Test
    public void anotherPurchaseWaitsForTheOneUnderWay() {
        call(billing, "purchase", "gold", "inapp", "dev");
        ActivityController<BillingActivity> purchase = Robolectric.buildActivity(BillingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Discards the buy screen's intent, so that the check below sees only what the second
        // purchase starts.
        shadowOf(activity).getNextStartedActivity();
        call(billing, "purchase", "gems", "inapp", "dev");
        // While the first BillingActivity is alive, a second purchase starts nothing. Once that
        // activity is destroyed, the same call starts a new one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        purchase.pause().stop().destroy();
        call(billing, "purchase", "gems", "inapp", "dev");
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreKeepsDetailsAndConsumesOwnedConsumables() {
        store.payWith("gold", keys.getPrivate());
        store.payWith("gems", keys.getPrivate());
        buy("gold");
        buy("gems");
        events.clear();
        // Restores gold, gems and silver, with gems as the only consumable. The owned gems is
        // consumed, silver is not sold, and gold stays owned.
        call(billing, "restore", array("gold", "gems", "silver"), array("gems"));
        assertEquals(Arrays.asList("RESTORE_SUCCESS ", "CONSUME_SUCCESS gems", "PURCHASES_CLEAR "), events);

        FREObject sku = call(billing, "getSkuDetails", "gold");
        // toString starts with the class name. The compared part is the property map in the order
        // it was set.
        assertEquals("{sku=\"gold\", type=\"inapp\", price=\"$0.99\", title=\"Gold\", descr=\"A pile of gold\"}",
                sku.toString().substring(sku.toString().indexOf('{')));
        assertNull(call(billing, "getSkuDetails", "silver"));
        FREObject gold = call(billing, "getPurchaseDetails", "gold");
        assertEquals("gold", gold.getProperty("sku").getAsString());
        // 0 is the purchaseState that the store writes for every paid purchase.
        assertEquals(0, gold.getProperty("purchaseState").getAsInt());
        // The raw purchase JSON is kept, and it holds the same token.
        assertTrue(gold.getProperty("json").getAsString().contains(gold.getProperty("token").getAsString()));
        // gems was consumed by restore, so no purchase details remain for it.
        assertNull(call(billing, "getPurchaseDetails", "gems"));
    }

    @Test
    public void restoreFailsBeforeInit() {
        billing.dispose();
        call(billing, "restore", array("gold"), null);
        assertEquals(Arrays.asList("RESTORE_ERROR Billing is not initialized."), events);
    }

    @Test
    public void consumeNeedsAnOwnedToken() {
        store.payWith("gold", keys.getPrivate());
        buy("gold");
        String token = call(billing, "getPurchaseDetails", "gold").getProperty("token").getAsString();
        // The store owns no "token.404", so it answers NOT_OWNED. The real token's second consume
        // fails the same way, because the first one removed the purchase.
        call(billing, "consume", "token.404");
        call(billing, "consume", token);
        call(billing, "consume", token);
        assertEquals(Arrays.asList("PURCHASE_SUCCESS gold", "CONSUME_ERROR Purchase not found.", "CONSUME_SUCCESS gold",
                "CONSUME_ERROR Purchase not found."), events);
    }

    @Test
    public void disposeUnbindsAndInitBindsAgain() {
        billing.dispose();
        // dispose unbinds exactly one connection, and the following init binds again successfully.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        call(billing, "init", "KEY");
        assertEquals(Arrays.asList("INIT_SUCCESS "), events);
    }
}
