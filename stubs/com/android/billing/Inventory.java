/*
 * STAND-IN (stubs/): replacement for the app-side billing helper com.android.billing.Inventory
 * (neither the app's nor served), written from the calls of view/billing/BillingServiceV2: SKU
 * details and purchases received from BillingManager, over the billing 4.0.0 types.
 */
package com.android.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases are kept by token, so a purchase reported again replaces the earlier copy.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getPurchaseToken(), purchase);
    }

    public void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }

    /**
     * Null when no details for the sku were received.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * True only for a completed purchase holding the sku; a pending one does not count.
     */
    public boolean isSubscribed(String sku) {
        for (Purchase purchase : purchases.values())
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getSkus().contains(sku))
                return true;
        return false;
    }
}
