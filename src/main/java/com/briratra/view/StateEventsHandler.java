/*
 * Runs the app's startup prompts, all driven by the shared State flags: the first-run SMS check,
 * the what's-new message, the first SMS notice and the rate request. On first run it requests SMS
 * permission and, when SMS is readable and the history has no records, loads the data file and may
 * show the SMS check dialog. The first-run flag is cleared only when that check finished or was
 * not needed. A denied permission or a failed load or dialog resets the SMS-check flag so the
 * check can run again.
 */
package com.briratra.view;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.history.HistoryService;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.settings.State;
import com.briratra.model.sms.check.LastSmsChecker;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.UrlVisitor;
import com.briratra.view.main.PermissionsChecker;
import com.briratra.view.sms.SmsCheckDialog;

import java.io.IOException;

public class StateEventsHandler {
    private State state;
    private Context context;
    private FragmentManager fragmentManager;
    private MessageViewer messageViewer;

    /**
     * MessageViewer shares the same fragment manager that the SMS check dialog is shown on.
     */
    public StateEventsHandler(State state, FragmentManager fragmentManager, Context context) {
        this.state = state;
        this.fragmentManager = fragmentManager;
        messageViewer = new MessageViewer(fragmentManager);
        this.context = context;
    }

    /**
     * Returns false only when the data file cannot be loaded or the dialog cannot be shown. It
     * returns true both after showing the dialog and when LastSmsChecker reports nothing to ask.
     */
    private boolean checkFirstSms() {
        DataFile dataFile = null;
        try {
            dataFile = DataFile.getInstance(context);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return false;
        }

        LastSmsChecker lastSmsChecker = new LastSmsChecker(context, dataFile);

        if (lastSmsChecker.check()) {
            return tryToShowDialog();
        }

        return true;
    }

    /**
     * The SMS check is marked as done before any work. It is undone through resetSmsCheckEvent
     * only on failure, so a later call retries. Example: an empty history and a data file that
     * fails to load give NoPermission and a reset flag.
     */
    private SmsCheckResult checkSms() {
        state.afterSmsChecked();
        SmsCheckResult result = SmsCheckResult.NoNeedToCheck;

        // A history that already has records means the file was not just created, so no check is
        // needed.
        if (!fileWasJustCreated())
            return result;

        result = SmsCheckResult.Checked;

        if (!checkFirstSms()) {
            state.resetSmsCheckEvent();
            result = SmsCheckResult.NoPermission;
        }

        return result;
    }

    /**
     * An empty history list is taken as a sign that the data file was just created.
     */
    private boolean fileWasJustCreated() {
        return new HistoryService(context).tryToGetAllRecords().size() == 0;
    }

    private boolean onFirstRun(PermissionsChecker permissionsChecker) {
        SmsCheckResult smsCheckResult = tryToCheckSmsIfNeeded(permissionsChecker);
        // NoPermission (also returned when the first SMS check failed) keeps the first run open,
        // so it runs again on the next start or once SMS permission is granted.
        return smsCheckResult == SmsCheckResult.NoNeedToCheck
                || smsCheckResult == SmsCheckResult.Checked;
    }

    private void rate() {
        new UrlVisitor().goToPlayMarket(context);
    }

    /**
     * "No thanks" and "Rate" both turn off rate checking. "Later" only dismisses, so the setting
     * stays unchanged.
     */
    private void showRateMessage() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(R.string.rate_message);
        adb.setNegativeButton(R.string.dialog_no_thanks,
                (dialog, which) -> state.setCheckRate(false));
        adb.setNeutralButton(R.string.dialog_later, (dialog, which) ->
                dialog.dismiss());
        adb.setPositiveButton(R.string.rate, (dialog, which) -> {
            rate();
            state.setCheckRate(false);
            dialog.dismiss();
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    private SmsCheckResult tryToCheckSms(PermissionsChecker permissionsChecker) {
        if (permissionsChecker.isReadSmsEnabled())
            return checkSms();
        else
            return SmsCheckResult.NoPermission;
    }

    /**
     * The permission request is issued on every call, even when SMS were already checked.
     */
    private SmsCheckResult tryToCheckSmsIfNeeded(PermissionsChecker permissionsChecker) {
        SmsCheckResult result = SmsCheckResult.NoNeedToCheck;
        permissionsChecker.checkSmsPermissions();
        if (!state.smsChecked()) {
            result = tryToCheckSms(permissionsChecker);
        }

        return result;
    }

    /**
     * DialogFragment.show throws IllegalStateException when the fragment manager can no longer
     * commit, for example after the activity state was saved. Returning false here lets the first
     * run stay open.
     */
    private boolean tryToShowDialog() {
        try {
            SmsCheckDialog smsCheckDialog = new SmsCheckDialog();
            smsCheckDialog.show(fragmentManager, "ask_to_check");
            return true;
        } catch (IllegalStateException e) {
            FileLogger.log(e);
            return false;
        }
    }

    /**
     * The first-run and what's-new checks are independent: the what's-new message is shown even
     * while the first run is still open.
     */
    public void doNeededOnFirstRun(PermissionsChecker permissionsChecker) {
        if (state.isFirstRun() && onFirstRun(permissionsChecker))
            state.setFirstRunIsOver();
        if (state.isFirstWhatsNew() && ApplicationInfo.isNeedWhatsNew()) {
            messageViewer.showMessage(R.string.whats_new_message);
        }
    }

    public void launchFirstSmsMessageIfNeeded(PermissionsChecker permissionsChecker) {
        if (!state.isSMSFirstRun()) return;

        messageViewer.showMessage(R.string.sms_first_message);
        permissionsChecker.checkSmsPermissions();
    }

    /**
     * The first-run result is ignored here, so the first-run flag is only cleared by
     * doNeededOnFirstRun.
     */
    public void onSmsReadAccessResult(PermissionsChecker permissionsChecker, PermissionsChecker.PermissionResult result) {
        if (result == PermissionsChecker.PermissionResult.Granted) {
            onFirstRun(permissionsChecker);
        }
    }

    public void showRateMessageIfNeeded() {
        if (state.needRate()) {
            showRateMessage();
        }
    }

    /**
     * Outcome of one SMS check attempt. Only Checked and NoNeedToCheck count as a finished first
     * run.
     */
    public enum SmsCheckResult {
        Checked,
        NoNeedToCheck,
        NoPermission
    }
}
