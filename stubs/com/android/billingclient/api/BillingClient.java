package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Billing (not served by any registry): the store's products and its
 * purchase flow. A purchase is never paid here: the flow answers ITEM_UNAVAILABLE, unless a test's
 * own call to grant made the product paid. Answers come on the main thread.
 */
public final class BillingClient {
    /** The answers of the store. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    /** The products the store sells: id, description and price. */
    private static final Map<String, String[]> PRODUCTS = new LinkedHashMap<>();
    private static final Set<String> granted = new HashSet<>();

    static {
        PRODUCTS.put("epaper_monat", new String[] {"E-Paper Monatsabo", "19,99 €"});
        PRODUCTS.put("epaper_jahr", new String[] {"E-Paper Jahresabo", "199,99 €"});
    }

    /** Makes a product paid for; only a test calls this. */
    public static void grant(String sku) {
        granted.add(sku);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The store's details of the products asked for; unknown ids are left out. */
    public void querySkuDetailsAsync(List<String> skus, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            String[] product = PRODUCTS.get(sku);
            if (product != null) {
                details.add(new SkuDetails(sku, product[0], product[1]));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(BillingResponseCode.OK, details));
    }

    /** Starts buying a product; the listener hears whether it was paid. */
    public int launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        boolean paid = granted.contains(skuDetails.getSku());
        List<String> purchases = new ArrayList<>();
        if (paid) {
            purchases.add(skuDetails.getSku());
        }
        main.post(() -> listener.onPurchasesUpdated(paid ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE, purchases));
        return BillingResponseCode.OK;
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> purchasedSkus);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> details);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
