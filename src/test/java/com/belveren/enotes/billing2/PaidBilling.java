package com.belveren.enotes.billing2;

import android.app.Activity;

import com.belveren.enotes.billing.PurchaseManager;
import com.belveren.enotes.preferences.AppPreferences;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: makes the billing stand-in sell the app, so that the app's own purchase path unlocks
 * premium jobs. It keeps the store account's purchases in the one inventory every query hands out, so
 * the inventory the app holds sees a purchase made later (as consume needs) and a restarted app finds
 * it; consume takes it away. Use with
 * {@code @Config(shadows = PaidBilling.class, instrumentedPackages = "com.belveren.enotes.billing2")}.
 */
@Implements(BillingClient.class)
public class PaidBilling {
    private static Inventory account = new Inventory();

    /**
     * As in a fresh process on a new account (StartTest.startMain calls it, since tests share static
     * state): no purchase, no licence in memory, no billing client of an earlier Main.
     */
    public static void reset() {
        account = new Inventory();
        AppPreferences.getInstance().setPurchased(false);
        new PurchaseManager(null).disconnect();
    }

    @Implementation
    protected void launchPurchaseFlow(Activity activity, String sku, int requestCode, BillingClient.PurchaseListener listener) throws Exception {
        PurchaseInfo purchase = new PurchaseInfo("inapp", "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "");
        account.addPurchase(purchase);
        listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
    }

    @Implementation
    protected void queryInventoryAsync(BillingClient.InventoryListener listener) {
        listener.onInventoryLoaded(new BillingResult(0, "Success"), account);
    }

    @Implementation
    protected void consumeAsync(PurchaseInfo purchase, BillingClient.ConsumeListener listener) {
        if (purchase != null) account = new Inventory();
        listener.onConsumeFinished(purchase, new BillingResult(purchase == null ? 8 : 0, "Consume"));
    }
}
