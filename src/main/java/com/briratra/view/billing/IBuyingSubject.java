/*
 * Callbacks through which the billing service and dialogs reach the screen that owns purchases,
 * for starting purchases and receiving status.
 */
package com.briratra.view.billing;

public interface IBuyingSubject {

    void buyFullVersion();

    void buyInAppFromServer(String sku);

    boolean isBillingSupported();

    void offerBuying();

    void onInitialized(boolean initialized);

    void onPurchaseUpdated();

    void showMessageDialog(int id);

    void subscribeForMonth();

    void subscribeForYear();

} // interface IBuyingSubject
