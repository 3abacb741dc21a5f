/*
 * STAND-IN (stubs/): replacement for the app-side billing helper com.android.billing.BillingManager,
 * which is neither the app's nor served. Written from the calls of view/billing/BillingServiceV2 and
 * handing on to the served Play Billing library com.android.billingclient:billing:4.0.0.
 * Play Billing is absent on this host: the client's connection fails, so the response code is never
 * OK, no purchases are queried and the app stays unpaid. A purchase is recorded only when a test
 * itself calls onPurchasesUpdated(BillingResult, List) with an OK result and purchases signed for the
 * public key this manager was given.
 */
package com.android.billing;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects a BillingClient at construction and reports to the listener: setup finished (only on
 * OK), then the owned purchases. Purchases whose signature does not verify are dropped.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, BillingResult result);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onAcknowledgeFinished(Purchase purchase);
    }

    private final Activity activity;
    private final String base64PublicKey;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    private int responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, String base64PublicKey, BillingUpdatesListener listener) {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    BillingManager.this.listener.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    public boolean areSubscriptionsSupported() {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void destroy() {
        billingClient.endConnection();
    }

    public int getBillingClientResponseCode() {
        return responseCode;
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * The result of the flow arrives here from the library; a failed or cancelled result, or a
     * null list, changes nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            handlePurchases(purchases);
    }

    /**
     * In-app purchases and, where supported, subscriptions are reported together in one call.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inApp) -> {
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                return;
            if (!areSubscriptionsSupported()) {
                handlePurchases(inApp);
                return;
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                List<Purchase> all = new ArrayList<>(inApp);
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    all.addAll(subs);
                handlePurchases(all);
            });
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus,
                                     SkuDetailsResponseListener responseListener) {
        billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build(),
                responseListener);
    }

    private void handlePurchases(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase == null || !isSignatureValid(purchase))
                continue;
            verified.add(purchase);
            // Unacknowledged purchases are refunded by Play, so each owned one is acknowledged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !purchase.isAcknowledged())
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> {
                    if (r.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        listener.onAcknowledgeFinished(purchase);
                });
        }
        listener.onPurchasesUpdated(verified);
    }

    /**
     * SHA1withRSA over the purchase's original JSON; any parse or crypto failure counts as invalid.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
