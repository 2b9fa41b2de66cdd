// Stand-in for the purchase inventory of the app's Play in-app billing client (IabHelper design).
// The plain stand-in never fills it; test code in this package may add a purchase.
package com.belveren.enotes.billing2;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, PurchaseInfo> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(PurchaseInfo purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }
}
