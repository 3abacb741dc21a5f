/*
 * Connects the app's purchase screens to the Google Play billing library through a BillingManager,
 * and copies what the user owns into PayedSettings. The constructor builds the in-app and
 * subscription SKU lists and creates the manager with this object as its listener. When setup
 * finishes, queryInformation loads SKU details for both lists into the shared Inventory and saves
 * the display prices. The purchase methods start a flow only from those cached details. Each
 * purchase update recomputes the full-version, monthly and yearly flags from the inventory and
 * then notifies the weakly held IBuyingSubject.
 */
package com.briratra.view.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billing.BillingManager;
import com.android.billing.Inventory;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.briratra.R;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.settings.PayedSettings;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.LogLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BillingServiceV2 implements BillingManager.BillingUpdatesListener {

    private static final String FullVersion20PurchaseId = "mofix_unlimited_subscription20"; // покупка в приложении
    private static final String FullVersion40PurchaseId = "mofix_unlimited_subscription40"; // покупка в приложении
    private static final String FullVersionPurchaseId = "mofix_unlimited_subscription"; // покупка в приложении
    private static final String MonthSubscriptionPurchaseId = "mofix_month_subscription"; // ежемесячная подписка
    /**
     * All three yearly ids count as a yearly subscription and set the yearly price, but
     * subscribeForYear only ever sells YearSubscriptionPurchaseId.
     */
    private static final String YearSubscriptionPurchaseIdLegacy = "mofix_year_subscription"; // годичная подписка
    private static final String YearSubscriptionPurchaseIdLegacy1 = "mofix_year"; // годичная подписка
    private static final String YearSubscriptionPurchaseId = "mofix_years"; // годичная подписка

    private BillingManager billingManager;
    private Activity activity;
    private PayedSettings settings;
    /**
     * Held weakly so this service does not keep the subject alive; updateBuyingSubject checks
     * get() for null before each call on it.
     */
    private WeakReference<IBuyingSubject> buyingSubject;
    private List<String> inApp;
    private List<String> subs;
    /**
     * Shared by both SKU-detail callbacks and by purchase updates: the purchase methods read
     * details from it, and the ownership flags are computed from its purchases.
     */
    private Inventory skus = new Inventory();
    /**
     * Extra in-app SKU read back from settings; an empty string means there is none to add.
     */
    private String purchaseFromServerId = "";

    /**
     * Order matters: settings must exist before initInAppList reads the saved server SKU from
     * them, and both lists must be filled before the manager exists, because queryInformation
     * reads them once setup finishes.
     */
    public BillingServiceV2(Activity activity, IBuyingSubject subject) {
        FileLogger.logCall(LogLevel.Debug);
        this.activity = activity;
        buyingSubject = new WeakReference<>(subject);
        settings = new PayedSettings(activity);
        initInAppList();
        subs = new ArrayList<>();
        subs.add(YearSubscriptionPurchaseIdLegacy);
        subs.add(YearSubscriptionPurchaseIdLegacy1);
        subs.add(YearSubscriptionPurchaseId);
        subs.add(MonthSubscriptionPurchaseId);
        billingManager = new BillingManager(activity, activity.getString(R.string.base64_public_key), this);
    }

    /**
     * Проверяем факт покупки полной версии в приложении
     *
     * @param inventory Перечень покупок и подписок пользователя
     */
    private boolean containsFullVersion(Inventory inventory) {
        // Returns true at the first in-app id, including a saved server SKU, that the inventory
        // reports as subscribed; a null list or inventory yields false.
        if (inApp != null && inventory != null) {
            for (String id : inApp) {
                if (inventory.isSubscribed(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs every purchase in the shared inventory at Trace level, so nothing is written unless
     * that level is enabled.
     */
    private void dumpPurchases() {
        dumpPurchases(LogLevel.Trace, skus.getAllPurchases());
    }

    /**
     * Purchase.getSkus is called per entry, so each entry logs the list of its SKUs.
     */
    public static void dumpPurchases(LogLevel logLevel, List<Purchase> purchases) {
        if (!ApplicationInfo.needLog(logLevel)) {
            return;
        }
        // A null list logs a message and returns, while an empty list or a list of only nulls
        // leaves the builder empty and logs "no purchases".
        if (purchases == null) {
            FileLogger.log(logLevel, "Purchases list is empty");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            // Each purchase goes on its own indented line as its SKU list, a bar, then its text
            // form.
            sb.append("\n ");
            sb.append(purchase.getSkus()).append("| ").append(purchase.toString());
        }
        if (sb.length() == 0) {
            sb.append("no purchases");
        }
        FileLogger.log(logLevel, sb.toString());
    }

    /**
     * Rebuilds the list from the three full-version ids plus the saved server SKU. A SKU that
     * equals one of the three, such as mofix_unlimited_subscription20, is not added twice, and an
     * empty saved value returns early with just the three.
     */
    private void initInAppList() {
        inApp = new ArrayList<>();
        inApp.add(FullVersionPurchaseId);
        inApp.add(FullVersion20PurchaseId);
        inApp.add(FullVersion40PurchaseId);
        purchaseFromServerId = settings.getPurchaseFromServer();
        if (purchaseFromServerId.length() <= 0) {
            return;
        }
        FileLogger.log(LogLevel.Debug, "Previous sku " + purchaseFromServerId);
        if (!inApp.contains(purchaseFromServerId)) {
            inApp.add(purchaseFromServerId);
        }
    }

    /**
     * Корректно ли инициализирован сервис, готов ли к использованию
     */
    private boolean isInitialized() {
        // Ready means the manager's client response code is OK; onResume uses the same test before
        // it queries purchases.
        return billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Starts two independent async queries, one for subscriptions and one for in-app products,
     * whose callbacks can finish in either order. Both add details to skus and store prices in
     * settings, and a null list makes a callback return with no change.
     */
    private void queryInformation() {
        FileLogger.logCall(LogLevel.Debug);
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, subs,
                (responseCode, skuDetailsList) -> {
                    FileLogger.logCall(LogLevel.Debug);
                    if (skuDetailsList == null) {
                        return;
                    }
                    for (SkuDetails details : skuDetailsList) {
                        if (details == null) {
                            continue;
                        }
                        skus.addSkuDetails(details);
                        // If several yearly ids are returned, the last one processed sets the
                        // yearly price.
                        switch (details.getSku()) {
                            case MonthSubscriptionPurchaseId:
                                settings.setMonthlySubscriptionPrice(details.getPrice());
                                break;
                            case YearSubscriptionPurchaseIdLegacy:
                            case YearSubscriptionPurchaseIdLegacy1:
                            case YearSubscriptionPurchaseId:
                                settings.setYearlySubscriptionPrice(details.getPrice());
                                break;
                        }
                    }
                });
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, inApp,
                (responseCode, skuDetailsList) -> {
                    FileLogger.logCall(LogLevel.Debug);
                    if (skuDetailsList == null) {
                        return;
                    }
                    for (SkuDetails details : skuDetailsList) {
                        if (details == null) {
                            continue;
                        }
                        skus.addSkuDetails(details);
                        // Only the base full-version id sets the displayed price; the 20, 40 and
                        // server SKUs are cached only so they can be bought.
                        if (FullVersionPurchaseId.equals(details.getSku())) {
                            settings.setFullVersionPrice(details.getPrice());
                        }
                    }
                });
    }

    /**
     * If subscriptions are unsupported, logs a warning and returns. Otherwise it needs details
     * cached by queryInformation and shows a toast if they are absent, for example before the
     * subscription query has returned. An IllegalStateException from the flow is logged, not
     * rethrown.
     */
    private void subscribe(String id) {
        FileLogger.logCall(LogLevel.Debug);
        if (!billingManager.areSubscriptionsSupported()) {
            FileLogger.log(LogLevel.Warning, "Subs not supported");
            return;
        }
        try {
            if (skus.getSkuDetails(id) == null) {
                FileLogger.log(LogLevel.Warning, "Sku is NULL - " + id);
                Toast.makeText(activity, "Sku is NULL - " + id, Toast.LENGTH_LONG).show();
                return;
            }
            billingManager.initiatePurchaseFlow(skus.getSkuDetails(id));
        } catch (IllegalStateException ex) {
            FileLogger.log(ex);
        }
    }

    /**
     * Сообщает подписчику информацию о купленных продуктах
     */
    private void updateBuyingSubject() {
        FileLogger.logCall(LogLevel.Debug);
        IBuyingSubject subject = this.buyingSubject.get();
        if (subject != null) {
            // The subject first learns whether billing is ready, then that purchases changed.
            subject.onInitialized(isInitialized());
            subject.onPurchaseUpdated();
        }
        // A lapse from subscribed to unsubscribed is reported only once: the flag is cleared
        // before the dialog, and it is cleared even when the subject is already gone.
        if (settings.wasSubscribed() && !settings.isSubscribed()) {
            settings.setWasNotSubscribed();
            if (subject != null) {
                subject.showMessageDialog(R.string.subscription_ended_message);
            }
        }
    }

    /**
     * Inicialization purchase flow for fullversion in app
     */
    public void buyFullVersion() {
        FileLogger.logCall(LogLevel.Debug);
        try {
            // Skips the flow when settings already report full-version mode without pro; otherwise
            // it needs the base full-version details already in the inventory.
            if (!settings.isFullVersionModeButNotPro()) {
                SkuDetails skuDetails = skus.getSkuDetails(FullVersionPurchaseId);
                if (skuDetails == null) {
                    FileLogger.log(LogLevel.Warning, "Sku is NULL - " + FullVersionPurchaseId);
                    Toast.makeText(activity, "Sku is NULL - " + FullVersionPurchaseId, Toast.LENGTH_LONG).show();
                    return;
                }
                billingManager.initiatePurchaseFlow(skuDetails);
            }
        } catch (IllegalStateException ex) {
            FileLogger.log(ex);
        }
    }

    /**
     * Be careful to check billing service before use
     *
     * @return True is services is supported
     */
    public boolean isBillingSupported() {
        // This is the same subscription-support check that subscribe makes before starting a flow,
        // not the ready test of isInitialized.
        return billingManager.areSubscriptionsSupported();
    }

    @Override
    public void onAcknowledgeFinished(Purchase purchase) {
        FileLogger.logCall(LogLevel.Trace);
    }

    @Override
    public void onBillingClientSetupFinished() {
        FileLogger.logCall(LogLevel.Debug);
        // This is the only caller of queryInformation, so prices and SKU details are fetched each
        // time setup completes.
        queryInformation();
    }

    @Override
    public void onConsumeFinished(String s, BillingResult result) {
        FileLogger.logCall(LogLevel.Trace);
        // Only logs the result of the consume call; no settings change here.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            FileLogger.log(LogLevel.Trace, "Consumption successful. Provisioning.");
        } else {
            FileLogger.log(LogLevel.Error, "Consumption error: %d, msg: %s",
                    result.getResponseCode(), result.getDebugMessage());
        }
        FileLogger.log(LogLevel.Trace, "End consumption flow.");
    }

    public void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        FileLogger.logCall(LogLevel.Debug);
        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            skus.addPurchase(purchase);
            FileLogger.log(LogLevel.Debug, "Sku: " + purchase.getSkus());
        }
        dumpPurchases();
        if (containsFullVersion(skus)) {
            settings.setFullVersionMode();
        } else {
            settings.setNotFullVersionMode();
        }
        if (skus.isSubscribed(MonthSubscriptionPurchaseId)) {
            settings.setMonthlySubscription();
        } else {
            settings.deleteMonthlySubscription();
        }
        if (skus.isSubscribed(YearSubscriptionPurchaseIdLegacy) ||
                skus.isSubscribed(YearSubscriptionPurchaseIdLegacy1) ||
                skus.isSubscribed(YearSubscriptionPurchaseId)) {
            settings.setYearlySubscription();
        } else {
            settings.deleteYearlySubscription();
        }
        updateBuyingSubject();
    }

    public void onResume() {
        FileLogger.logCall(LogLevel.Debug);
        // Skipped until the client reports OK, so a resume before setup succeeds does nothing.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingManager.queryPurchases();
        }
    }

    public void purchaseForInAppFromServer(String sku) {
        // The SKU is saved first, even if the flow is then skipped or its details are missing, so
        // the next constructor run adds it to the in-app list. The flow starts only while settings
        // do not report full version.
        settings.setPurchaseFromServer(sku);
        try {
            if (!settings.isFullVersion()) {
                SkuDetails skuDetails = skus.getSkuDetails(sku);
                if (skuDetails == null) {
                    FileLogger.log(LogLevel.Warning, "Sku is NULL - " + sku);
                    Toast.makeText(activity, "Sku is NULL - " + sku, Toast.LENGTH_LONG).show();
                    return;
                }
                billingManager.initiatePurchaseFlow(skuDetails);
            }
        } catch (IllegalStateException ex) {
            FileLogger.log(ex);
        }
    }

    /**
     * Subscribe for additional features for some month
     */
    public void subscribeForMonth() {
        subscribe(MonthSubscriptionPurchaseId);
    }

    /**
     * Subscribe for additional features for full year
     */
    public void subscribeForYear() {
        // Legacy yearly ids are recognised as owned but never sold from here.
        subscribe(YearSubscriptionPurchaseId);
    }
}
