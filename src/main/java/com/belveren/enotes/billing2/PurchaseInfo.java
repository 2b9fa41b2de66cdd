/*
 * Parses one purchase record's JSON in the constructor and keeps the type, raw JSON, product id,
 * token and purchase state for the getters and toString. Missing keys fall back to the org.json
 * opt defaults, an empty string or zero.
 */
package com.belveren.enotes.billing2;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    String type;
    String purchaseJson;
    String productId;
    String token;
    int purchaseState;
    
    public PurchaseInfo(String type, String purchaseJson, String signature) throws JSONException {
        this.type = type;
        this.purchaseJson = purchaseJson;
        // Invalid JSON or a non-object top level throws JSONException out of the constructor, so
        // no half-filled instance is returned.
        JSONObject jsonObject = new JSONObject(this.purchaseJson);
        String orderId = jsonObject.optString("orderId");
        String packageName = jsonObject.optString("packageName");
        productId = jsonObject.optString("productId");
        long purchaseTime = jsonObject.optLong("purchaseTime");
        purchaseState = jsonObject.optInt("purchaseState");
        String developerPayload = jsonObject.optString("developerPayload");
        // Prefers "token"; when it is absent "purchaseToken" is used, and with neither the token
        // is an empty string.
        token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
        boolean autoRenewing = jsonObject.optBoolean("autoRenewing");
    }

    public String getType() {
        return type;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + type + "):" + purchaseJson;
    }
}
