/*
 * Callbacks through which an asynchronous version check reports progress, failure, a message to
 * show, or in-app data.
 */
package com.briratra.model.version;

public interface IUpdateVersionObserver {
  void notifyInProgress();
  void notifyError();
  void showMessage(String messageToDisplay, String urlToVisit);
  void savePurchase(String inApp, String message);
}
