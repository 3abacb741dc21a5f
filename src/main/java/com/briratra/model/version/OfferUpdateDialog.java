/*
 * Dialog that offers an update link, with the message and URL passed in as fragment arguments
 * under MessageKey and UrlKey. OK opens the URL and sets the check interval to the short one.
 * Cancel sets it to the long one.
 */
package com.briratra.model.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.briratra.model.utils.UrlVisitor;

public class OfferUpdateDialog extends DialogFragment implements DialogInterface.OnClickListener {
  public static final String MessageKey = "update_message";
  public static final String UrlKey = "update_url";

  private VersionCheckerManager manager;

  private String getMessage() {
    return getArguments().getString(MessageKey);
  }

  private String getUpdateUrl() {
    return getArguments().getString(UrlKey);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == Dialog.BUTTON_POSITIVE) {
      processOk();
    } else if (which == Dialog.BUTTON_NEGATIVE) {
      processCancel();
    }
  }

  /**
   * The manager is created here, so processOk and processCancel rely on onCreateDialog having run
   * first.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    manager = new VersionCheckerManager(getActivity());
    return new AlertDialog.Builder(getActivity()).setMessage(getMessage()).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this).create();
  }

  protected void processCancel() {
    manager.setLowCheckFrequency();
  }

  /**
   * With a null or empty URL, OK does nothing and leaves the stored interval unchanged.
   */
  protected void processOk() {
    String url = getUpdateUrl();
    if (url != null && !url.equals("")) {
      manager.setHighCheckFrequency();
      new UrlVisitor().visitUrl(getActivity(), url);
    }
  }
}
