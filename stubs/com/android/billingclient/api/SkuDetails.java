package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (not served by any registry): a product as the store lists it.
 */
public final class SkuDetails {
    private final String sku;
    private final String description;
    private final String price;

    SkuDetails(String sku, String description, String price) {
        this.sku = sku;
        this.description = description;
        this.price = price;
    }

    public String getSku() { return sku; }
    public String getDescription() { return description; }
    public String getPrice() { return price; }
}
