/*
 * Shows simple OK-only messages, either as immediate AlertDialogs from a context or as dialog
 * fragments through the held fragment manager. The fragment variants take a string or a string
 * resource and use the fixed tags "res_dialog" and "message_dialog".
 */
package com.briratra.view;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.briratra.view.pager.dialog.MessageDialog;
import com.briratra.view.pager.dialog.ResourceMessageDialog;

public class MessageViewer {
  private FragmentManager fragmentManager;

  public MessageViewer(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  /**
   * The single OK button only dismisses the dialog. This is a plain dialog, not a fragment, so the
   * fragment manager does not restore it.
   */
  public static void showAlert(String message, Context context) {
    new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
  }

  public static void showAlert(int message, Context context) {
    new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
  }

  public void showMessage(int messageRes) {
    DialogFragment dialog = ResourceMessageDialog.createDialog(messageRes);
    dialog.show(fragmentManager, "res_dialog");
  }

  public void showMessage(String message) {
    DialogFragment dialog = MessageDialog.createDialog(message);
    dialog.show(fragmentManager, "message_dialog");
  }
}
