/*
 * Abstract activity base that forwards in-app purchase and subscription requests to a billing
 * service, and passes its resume and destroy lifecycle events on to that service. The service is
 * created in onCreate, so the buy, subscribe and support-check methods need onCreate to have run
 * first. Purchase outcomes arrive by two routes: activity results go to
 * BuyOfferActivity.checkBuying, and service callbacks land in onPurchaseUpdated. onPurchaseUpdated
 * may change the title and then calls the notifyObserversForUpdate hook that subclasses override.
 */
package com.briratra.view.main;

import android.content.Intent;
import android.os.Bundle;

import com.briratra.R;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.MessageViewer;
import com.briratra.view.MofixBaseActivity;
import com.briratra.view.billing.BillingServiceV2;
import com.briratra.view.billing.BuyOfferActivity;
import com.briratra.view.billing.IBuyingSubject;

public abstract class BillingActivity extends MofixBaseActivity implements IBuyingSubject {

    /**
     * Assigned only in billingInit during onCreate; before that it is null and every forwarding
     * method would throw a NullPointerException.
     */
    private BillingServiceV2 billingService;

    @Override
    public void buyInAppFromServer(final String sku) {
        billingService.purchaseForInAppFromServer(sku);
    }

    @Override
    public void buyFullVersion() {
        billingService.buyFullVersion();
    }

    @Override
    public boolean isBillingSupported() {
        return billingService.isBillingSupported();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed over with the current settings, whatever its request code;
        // checkBuying decides which codes it acts on.
        BuyOfferActivity.checkBuying(getSettings(), this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is torn down after the base activity's own onDestroy has run.
        billingService.onDestroy();
    }

    @Override
    public void onInitialized(boolean supported) {

    }

    @Override
    public void onPurchaseUpdated() {
        FileLogger.logCall();
        // The title switches to the pro-in-free name only in full-version-but-not-pro mode;
        // otherwise the current title is left unchanged.
        if (getSettings().isFullVersionModeButNotPro())
            setTitle(R.string.app_name_pro_in_free);
        // Subclasses refresh their views through this hook after every purchase update.
        notifyObserversForUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billingService.onResume();
    }

    @Override
    public void showMessageDialog(final int messageResourceId) {
        // Avoids building an alert on an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        // Posted to the UI thread, so billing callbacks may call this from any thread.
        runOnUiThread(() -> MessageViewer.showAlert(messageResourceId, BillingActivity.this));
    }

    @Override
    public void subscribeForMonth() {
        billingService.subscribeForMonth();
    }

    @Override
    public void subscribeForYear() {
        billingService.subscribeForYear();
    }

    @Override
    public void offerBuying() {
        BuyOfferActivity.offerBuying(this);
    }

    /**
     * Does nothing by default.
     */
    protected void notifyObserversForUpdate() {
        // to override
    }

    // ________________ private ______________

    private void billingInit() {
        FileLogger.logCall();
        FileLogger.logMessage("Billing supported");
        // Must run before any of the forwarding methods above, since they all use this field.
        billingService = new BillingServiceV2(this, this);
    }
}
