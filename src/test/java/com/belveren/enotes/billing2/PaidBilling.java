package com.belveren.enotes.billing2;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test-only: makes the billing stand-in sell the app, so that the app's own purchase path unlocks
 * premium jobs: a purchase flow succeeds, and from then on the inventory holds the purchase. Use with
 * {@code @Config(shadows = PaidBilling.class, instrumentedPackages = "com.belveren.enotes.billing2")}.
 */
@Implements(BillingClient.class)
public class PaidBilling {
    private static boolean bought;

    @Resetter
    public static void reset() {
        bought = false;
    }

    static PurchaseInfo purchase(String sku) throws Exception {
        return new PurchaseInfo("inapp", "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "");
    }

    @Implementation
    protected void launchPurchaseFlow(Activity activity, String sku, int requestCode, BillingClient.PurchaseListener listener) throws Exception {
        bought = true;
        listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase(sku));
    }

    @Implementation
    protected void queryInventoryAsync(BillingClient.InventoryListener listener) throws Exception {
        Inventory inventory = new Inventory();
        if (bought) inventory.addPurchase(purchase("en_pjs"));
        listener.onInventoryLoaded(new BillingResult(0, "Success"), inventory);
    }
}
