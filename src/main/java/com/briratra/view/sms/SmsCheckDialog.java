/*
 * Asks whether all SMS should be checked and, on OK, runs AllSmsChecker against the data file in a
 * background AsyncTask. When the task ends on the UI thread, it lists any accounts the check
 * created in an alert. If the host is a TabsActivity, it also tells the host to refresh. The task
 * holds the activity through a WeakReference and checks for null at each step, so each step is
 * skipped once the activity is gone.
 */
package com.briratra.view.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.sms.check.AllSmsChecker;
import com.briratra.view.MessageViewer;
import com.briratra.view.pager.TabsActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmsCheckDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts work; the negative button has a null listener and just
        // dismisses the dialog.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            processPositive();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.need_to_check_all_sms)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    protected void processPositive() {
        new CheckTask(getActivity()).execute();
    }

    private static class CheckTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<FragmentActivity> activityRef;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these two calls,
         * so the UI thread sees the value set in the background.
         */
        private List<Account> createdAccounts;

        private CheckTask(FragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private String buildMessage(Context context, List<Account> accounts) {
            // Each account adds one line after the heading; an account named Cash with balance 100
            // adds a line reading Cash, then the balance label, a colon and 100.
            StringBuilder messageBuilder = new StringBuilder(context.getString(
                    R.string.created_accounts_notification));
            String balance = context.getString(R.string.column_accounts_balance);
            for (Account account : accounts) {
                messageBuilder.append("\n");
                messageBuilder.append(account.getName());
                messageBuilder.append(", ");
                messageBuilder.append(balance);
                messageBuilder.append(": ");
                messageBuilder.append(account.getBalance());
            }
            return messageBuilder.toString();
        }

        private void displayCreatedAccounts(List<Account> accounts) {
            Activity activity = activityRef.get();
            // accounts stays null when the check failed
            if (accounts != null && accounts.size() != 0 && activity != null) {
                String message = buildMessage(activity, accounts);
                try {
                    MessageViewer.showAlert(message, activity);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }

        private void doCheck() {
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    // An empty list rather than null; displayCreatedAccounts shows nothing in
                    // either case.
                    createdAccounts = new ArrayList<>();
                    return;
                }
                AllSmsChecker checker = new AllSmsChecker(activity, DataFile.getInstance(activity));
                checker.check();
                createdAccounts = checker.getCreatedAccounts();
            } catch (IOException | XlsxException e) {
                e.printStackTrace();
            }
        }

        private void notifyActivityToUpdate() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only a TabsActivity host is told to update; any other host is left as it is.
            if (activity instanceof TabsActivity) {
                ((TabsActivity) activity).notifyObserversForUpdate();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            doCheck();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The alert is shown before the update notice, and both run on the UI thread.
            displayCreatedAccounts(createdAccounts);
            notifyActivityToUpdate();
        }
    }
}
