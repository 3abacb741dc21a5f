/*
 * Decides when an update offer may be shown, storing the last check date and the interval in days
 * in the default shared preferences. offerUpdate shows OfferUpdateDialog only when the interval
 * since the stored date has passed and the message is not a pro offer to a full-version user. It
 * then stamps the current time as the check date. The dialog's buttons set the next interval: 1
 * day after OK, 5 days after Cancel.
 */
package com.briratra.model.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import com.briratra.model.settings.PayedSettings;

import java.util.Calendar;

public class VersionCheckerManager {
  /**
   * Numbers of days added to the last check date.
   */
  private static final int HighFrequency = 1;
  private static final int LowFrequency = 5;

  private static final String VersionCheckLastDate = "version_check_last_date";
  private static final String CheckFrequencyKey = "version_check_frequency";

  private Context context;

  public VersionCheckerManager(Context context){
    this.context = context;
  }

  /**
   * Defaults to the 1-day interval when nothing has been stored yet.
   */
  private int getCheckFrequency() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    int result = settings.getInt(CheckFrequencyKey, HighFrequency);
    return result;
  }

  /**
   * A case-insensitive substring match, so "Upgrade to PRO" counts.
   */
  private boolean isMessageForPro(String message) {
    message = message.toLowerCase();
    String proKey = "pro";
    return message.contains(proKey);
  }

  /**
   * With no stored date, 0 ms is used, so the first call to needToCheck finds a check due.
   */
  private Calendar getLastCheckDate() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    final long startMillis = settings.getLong(VersionCheckLastDate, 0);
    Calendar result = Calendar.getInstance();
    result.setTimeInMillis(startMillis);
    return result;
  }

  private boolean isFullVersion() {
    return new PayedSettings(context).isFullVersion();
  }

  /**
   * Pro messages are suppressed only for full-version users, and every message still needs the
   * interval to have passed.
   */
  private boolean needToShowDialog(String messageText) {
    return (!isFullVersion() || !isMessageForPro(messageText)) && needToCheck();
  }

  private void saveCurrentDateAsCheckDate() {
    final long millis = Calendar.getInstance().getTimeInMillis();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putLong(VersionCheckLastDate, millis);
    editor.apply();
  }

  /**
   * Example: the last check was on the 10th at noon and the interval is 5, which gives the 15th at
   * noon; a check is due only after that moment. DAY_OF_MONTH addition rolls over into the next
   * month.
   */
  public boolean needToCheck() {
    int frequency = getCheckFrequency();
    Calendar checkDate = getLastCheckDate();
    checkDate.add(Calendar.DAY_OF_MONTH, frequency);
    Calendar now = Calendar.getInstance();
    boolean result = checkDate.getTime().before(now.getTime());
    return result;
  }

  public void offerUpdate(FragmentManager fragmentManager, String url, String message) {
    if (!needToShowDialog(message)) return;

    // The date is stamped before showing, so a show that fails still restarts the interval.
    saveCurrentDateAsCheckDate();

    OfferUpdateDialog dialog = new OfferUpdateDialog();
    Bundle args = new Bundle();
    args.putString(OfferUpdateDialog.MessageKey, message);
    args.putString(OfferUpdateDialog.UrlKey, url);
    dialog.setArguments(args);
    // show throws IllegalStateException once the fragment manager has saved its state; the offer
    // is then dropped after logging.
    try {
      dialog.show(fragmentManager, "offer_update");
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * Restarts the interval without showing any dialog.
   */
  public void onPurchaseFromServerReceived() {
    saveCurrentDateAsCheckDate();
  }

  private void setCheckFrequency(int frequency) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(CheckFrequencyKey, frequency);
    editor.apply();
  }

  void setHighCheckFrequency() {
    setCheckFrequency(HighFrequency);
  }

  void setLowCheckFrequency() {
    setCheckFrequency(LowFrequency);
  }
}
