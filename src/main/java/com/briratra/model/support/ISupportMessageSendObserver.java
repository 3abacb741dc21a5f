/*
 * Callbacks that report whether a support message was sent, with error text on failure.
 */
package com.briratra.model.support;

public interface ISupportMessageSendObserver {

    void notifySupportMessageSendSuccess();
    void notifySupportMessageSendError(String error);
    void notifyOnUiThread(String text);
}
