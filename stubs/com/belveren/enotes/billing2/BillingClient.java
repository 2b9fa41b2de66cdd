// Stand-in for the app's Play in-app billing client (IabHelper design over the Play Store billing
// service), which cannot be had here. It answers "unpaid": setup succeeds, the inventory holds no
// purchase and a purchase flow fails. Only test code may make it answer paid.
package com.belveren.enotes.billing2;

import android.app.Activity;
import android.content.Intent;

public class BillingClient {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseInfo info, BillingResult result);
    }

    private boolean ready;

    public BillingClient(Activity activity, String publicKey) {
    }

    public void startSetup(SetupListener listener) {
        ready = true;
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isBusy() {
        return false;
    }

    public void queryInventoryAsync(InventoryListener listener) {
        listener.onInventoryLoaded(new BillingResult(0, "Inventory refresh successful."), new Inventory());
    }

    // 3 is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        listener.onPurchaseFinished(new BillingResult(3, "Billing unavailable: no Play Store on this device."), null);
    }

    public void consumeAsync(PurchaseInfo purchase, ConsumeListener listener) {
        if (purchase == null)
            listener.onConsumeFinished(null, new BillingResult(8, "Item not owned."));
        else
            listener.onConsumeFinished(purchase, new BillingResult(0, "Successful consume of sku " + purchase.getProductId()));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        ready = false;
    }
}
