/*
 * Ties a billing client to the app's purchased flag for the product "en_pjs". One client is kept
 * in a static field shared by every instance. It is created and set up once, and the inventory is
 * queried when setup succeeds. Purchases are launched and the owned purchase is consumed through
 * the same client. Each callback writes its outcome into AppPreferences and, when a context menu
 * item exists, hides or shows that item.
 */
package com.belveren.enotes.billing;

import android.util.Log;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.billing2.BillingClient;
import com.belveren.enotes.billing2.BillingResult;
import com.belveren.enotes.billing2.Inventory;
import com.belveren.enotes.billing2.PurchaseInfo;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.Utils;

/**
 * One instance serves as the listener for setup, purchase, consume and inventory calls, so it is
 * passed as `this` to every client request.
 */
public class PurchaseManager implements BillingClient.SetupListener, BillingClient.PurchaseListener, BillingClient.ConsumeListener, BillingClient.InventoryListener {
    /**
     * Assigned only in onInventoryLoaded; launchPurchase reads it to find the purchase to consume,
     * and an exception there is caught and shown as an error.
     */
    private Inventory inventory;
    /**
     * Static, so all PurchaseManager instances share one client; disconnect nulls it and
     * createClient only builds a new one while it is null.
     */
    private static BillingClient billingClient;
    private final MainScreen context;

    @Override
    public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
        // A failure shows an error but does not return, so a non-null info is still checked below.
        if (result.isFailure()) {
            EnotesApp.showError(Utils.decodeBase64("UHVyY2hhc2UgZmFpbGVk"));
        }
        if (info == null) {
            return;
        }
        if (!info.getProductId().equals("en_pjs")) {
            return; // not our product
        }

        int purchaseState = info.getPurchaseState();
        // Only states 0 and 7 set the purchased flag; any other state leaves preferences
        // unchanged.
        switch (purchaseState) {
            case 0:
            case 7:
                EnotesApp.showMessage("Congratulations! You own the app!\nPlease restart Epsilon Notes!");
                AppPreferences.getInstance().setPurchased(true);
                AppPreferences.getInstance().persistFileHash();
                break;
        }
    }

    @Override
    public void onConsumeFinished(PurchaseInfo info, BillingResult result) {
        if (result.isSuccess()) {
            EnotesApp.showMessage("Consumed!");
            // Reverses what a successful purchase stores: the flag is cleared, the file hash
            // removed, and the menu item shown again.
            AppPreferences.getInstance().setPurchased(false);
            AppPreferences.getInstance().clearFileHash();
            if(context.getContextMenuItem()!=null)
                context.getContextMenuItem().setVisible(true);
        } else {
            EnotesApp.showError("Failed to consume!");
        }
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.isSuccess()) {
          // Queries the inventory now that setup has finished, since the query made right after
          // startSetup is skipped while the client is not ready.
          ensureConnected();
        } else {
            Log.e("EN QUERY", "Helper start fail");
        }
    }

    @Override
    public void onInventoryLoaded(BillingResult result, Inventory inv) {

        // Check for purchases
        if (result.isFailure()) {
            // Returns before inventory is assigned, so the previous inventory and purchased flag
            // stay as they were.
            EnotesApp.showMessage("Error verifying signature. Please, contact the developer!");
            return;
        }
        inventory = inv;
        boolean hasPurchases = inventory.hasPurchase("en_pjs");
        // The flag follows the inventory either way, but the file hash is persisted only when the
        // purchase exists and a menu item is present.
        AppPreferences.getInstance().setPurchased(hasPurchases);
        if((hasPurchases)&&(context.getContextMenuItem()!=null)){
            context.getContextMenuItem().setVisible(false);
            AppPreferences.getInstance().persistFileHash();
        }
    }


    private void ensureConnected() {
        // Does nothing when the client is not ready or is busy; no retry is scheduled here.
        if(billingClient.isReady()&&(!billingClient.isBusy())) {
            try {
                billingClient.queryInventoryAsync(this);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public PurchaseManager(MainScreen context) {
        this.context = context;
    }

    public void connect() {
        try {
            // The result arrives in onPurchaseFinished through this listener.
            billingClient.launchPurchaseFlow(context.getMain(), "en_pjs",128, this);
        } catch (Throwable e) {
            EnotesApp.showMessage(e.toString());
        }
    }

    public void launchPurchase() {
        try
        {
           // With no client, a new one is created and the user is asked to try again instead of
           // consuming.
           if(billingClient==null) {
               AppPreferences.getInstance().setPurchased(false);
               createClient();
               EnotesApp.showMessage("Helper was null! Try again");
           }
            else
                billingClient.consumeAsync(inventory.getPurchase("en_pjs"), this);
        } catch (Throwable e) {
            EnotesApp.showError(e.toString());
            e.printStackTrace();
        }

    }

    public void disconnect() {
        try {
            if (billingClient != null)
                billingClient.dispose();
        } catch (Throwable ignored) {
        }
        // Cleared even when dispose throws, so createClient can build a fresh client later.
        billingClient = null;
    }

    public BillingClient getClient() {
        return billingClient;
    }

    public void createClient() {
        // Returns early when isAvailable is true or a client already exists, so two clients are
        // never started.
        if ((AppPreferences.getInstance().isAvailable())||(billingClient != null))
            return;
        billingClient = new BillingClient(context.getMain(), TextCodec.getText());
         billingClient.startSetup(this);
         ensureConnected();
    }
}
