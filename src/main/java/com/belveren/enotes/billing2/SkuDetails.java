/*
 * Wraps one product-details JSON string, keeping the raw text for toString and the product id for
 * lookup; the constructor parses it once and the other fields it reads stay local.
 */
package com.belveren.enotes.billing2;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String skuJson;
    private final String productId;

    public SkuDetails(String itemType, String skuJson) throws JSONException {
        this.skuJson = skuJson;
        JSONObject jo = new JSONObject(skuJson);
        // An absent "productId" gives an empty string, not null.
        productId = jo.optString("productId");
        String type = jo.optString("type");
        String price = jo.optString("price");
        long price_amount_micros = jo.optLong("price_amount_micros");
        String price_currency_code = jo.optString("price_currency_code");
        String title = jo.optString("title");
        String description = jo.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + skuJson;
    }

}
