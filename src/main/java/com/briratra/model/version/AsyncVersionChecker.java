/*
 * Runs one version check off the UI thread and reports the outcome to an observer on the UI
 * thread. The constructor reads the app's package name and version code and normalises the
 * language. run() then posts an in-progress notice, makes the blocking request through
 * VersionChecker, records whether it succeeded and posts the result. The observer gets an error, a
 * message with a link, or in-app data with a message, depending on what the checker parsed.
 */
package com.briratra.model.version;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Locale;

public class AsyncVersionChecker implements Runnable {

  private IUpdateVersionObserver resultObserver;
  private String language;
  private String packageName;
  private int versionCode;
  private VersionChecker checker;
  /**
   * Written on the worker thread in run() and read in notifyObserver on the UI thread; volatile
   * makes that write visible there.
   */
  private volatile boolean success = false;
  private Activity activity;

  /**
   * Throws if the package manager cannot return package info for this app's own package.
   */
  public AsyncVersionChecker(IUpdateVersionObserver resultObserver,
                             Context context, String languageCode, Activity activity) throws PackageManager.NameNotFoundException {
    language = fixLanguage(languageCode);
    packageName = context.getPackageName();
    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    versionCode = packageInfo.versionCode;
    this.resultObserver = resultObserver;
    checker = new VersionChecker();
    this.activity = activity;
  }

  /**
   * A null, empty or "unknown" code falls back to the device locale's language, and the result is
   * upper-cased, so "en" becomes "EN".
   */
  private String fixLanguage(String languageCode) {
    if (languageCode == null || languageCode.isEmpty() || languageCode.equals("unknown")) {
      languageCode = Locale.getDefault().getLanguage();
    }
    return languageCode.toUpperCase();
  }

  private void notifyObserver() {
    if (!success) {
      resultObserver.notifyError();
    } else {
      // An "inapp:" URL is emptied by the checker, so that reply fails this test and goes to
      // savePurchase.
      if (checker.needToShowMessage()) {
        resultObserver.showMessage(checker.getMessageToDisplay(), checker.getUrlToVisit());
      } else {
        resultObserver.savePurchase(checker.getInApp(), checker.getMessageToDisplay());
      }
    }
  }

  private void onPostExecute() {
    activity.runOnUiThread(this::notifyObserver);
  }

  private void onPreExecute() {
    activity.runOnUiThread(() -> resultObserver.notifyInProgress());
  }

  /**
   * Must run on a background thread, because check makes a network request; only the observer
   * calls are posted to the UI thread.
   */
  @Override
  public void run() {
    try {
      onPreExecute();
      checker.check(versionCode, language, packageName);
      success = true;
    } catch (IOException | IllegalStateException e) {
      e.printStackTrace();
      success = false;
    }
    onPostExecute();
  }
}
