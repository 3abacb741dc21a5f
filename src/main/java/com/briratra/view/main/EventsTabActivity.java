/*
 * Tab activity that opens the data file and routes incoming intents (SMS, debt repayment, tab
 * opening, sale receipt files) to their handlers. It also schedules debt alarms and shows toasts
 * for support message results. On create it builds the StateEventsHandler, initialises
 * StringHelper, opens the data file when storage permission exists, resets page dates on a fresh
 * launch and then processes the launch intent; onNewIntent repeats intent handling and alarm
 * creation. The handlers share dataFile and state; dataFile stays null without storage permission,
 * and several handlers check for that. stateEventsHandler must exist before initDataFileIfNeeded
 * runs, because that method calls it.
 */
package com.briratra.view.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.DataFileAccessManager;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.salereceipts.ReceiptSerializer;
import com.briratra.model.salereceipts.SaleReceipt;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.settings.TabType;
import com.briratra.model.support.ISupportMessageSendObserver;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.IntentHelper;
import com.briratra.view.StateEventsHandler;
import com.briratra.view.pager.TabsActivity;
import com.briratra.view.pager.pages.accounting.debt.DebtAlarmManager;
import com.briratra.view.pager.pages.accounting.debt.DebtDialogViewer;
import com.briratra.view.pager.pages.accounting.salereceipt.SaleReceiptState;
import com.briratra.view.pager.pages.accounting.salereceipt.SaleReceiptsIntentHandler;
import com.briratra.view.sms.SmsHandleHelper;

import java.lang.ref.WeakReference;

public abstract class EventsTabActivity extends TabsActivity implements ISupportMessageSendObserver {

    /**
     * Null until storage permission is granted; each run of initDataFileIfNeeded replaces it with
     * a newly opened object.
     */
    protected DataFile dataFile;
    /**
     * Created in onCreate; onTabSelected rebuilds it if still null, covering tab selections that
     * arrive before onCreate assigns it.
     */
    StateEventsHandler stateEventsHandler;

    @Override
    public void notifyOnUiThread(final String message) {
        // All three support callbacks post their toasts to the UI thread, so observers may report
        // from any thread.
        runOnUiThread(() -> Toast.makeText(EventsTabActivity.this, "Info: " + message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void notifySupportMessageSendError(final String error) {
        runOnUiThread(() -> Toast.makeText(EventsTabActivity.this, getString(R.string.support_message_was_not_send) + ": " + error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void notifySupportMessageSendSuccess() {
        runOnUiThread(() -> Toast.makeText(EventsTabActivity.this, R.string.support_message_was_send, Toast.LENGTH_SHORT).show());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initDataFileIfNeeded, which calls
        // stateEventsHandler.doNeededOnFirstRun.
        stateEventsHandler = new StateEventsHandler(state, getSupportFragmentManager(), this);
        StringHelper.init(this.getApplicationContext());
        initDataFileIfNeeded();
        // A null bundle means a fresh start; on recreation, for example after rotation, the bundle
        // is non-null and page dates are kept.
        final boolean firstRun = savedInstanceState == null;
        if (firstRun) {
                onLaunch();
        }
        // Runs on both fresh start and recreation, so the launch intent is routed again every time
        // the activity is recreated.
        prepareDuringCreate();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Alarms are recreated from the current data file after every new intent, as during
        // onCreate.
        createAlarmsForDebt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onLaunch's unconditional reset, whether to reset here is decided inside state.
        state.resetPagesDatesIfNeeded();
    }

    @Override
    protected void onSmsReadAccessResult(final PermissionsChecker.PermissionResult result) {
        super.onSmsReadAccessResult(result);
        FileLogger.logCall();
        stateEventsHandler.onSmsReadAccessResult(permissionsChecker, result);
    }

    @Override
    protected boolean onStorageAccessGranted() {
        // Returns false without touching dataFile when the base class refuses; otherwise the file
        // is opened again.
        if (!super.onStorageAccessGranted()) {
            return false;
        }
        initDataFileIfNeeded();
        return true;
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        super.onTabSelected(tab, ft);
        if (stateEventsHandler == null) {
            stateEventsHandler = new StateEventsHandler(state, getSupportFragmentManager(), this);
        }
        // The selected tab's tag is compared with the SMS tab name, ignoring case; toString
        // requires the tag to be non-null.
        if (getString(R.string.tab_sms).equalsIgnoreCase(tab.getTag().toString())) {
            stateEventsHandler.launchFirstSmsMessageIfNeeded(permissionsChecker);
        }
    }

    // ______________ private _______________

    private void createAlarmsForDebt() {
        new DebtAlarmManager(this).createDebtAlarms(dataFile);
    }

    private void handleIntent(final Intent intent) {
        if (dataFile == null) {
            initDataFileIfNeeded();
        }
        // The toast appears only when permission exists but the file still could not be opened,
        // not when permission is simply missing.
        if (dataFile == null && isStoragePermissionEnabled()) {
            FileLogger.logMessage("Data file is null");
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
        }
        final Bundle data = intent.getExtras();
        FileLogger.logCall();
        if (ApplicationInfo.needLogToFile())
            FileLogger.logMessage("action - %s", intent.getAction());
        // The checks run in order and the first match wins, so an intent that needs SMS handling
        // is never treated as a debt repay; the tab check looks at the intent itself rather than
        // its extras.
        if (SmsHandleHelper.needToHandle(data)) {
            handleSmsIfNeeded(data);
        } else if (IntentHelper.isDebtRepayIntent(data)) {
            handleDebtRepay(data);
        } else if (IntentHelper.isOpenTabIntent(intent)) {
            handleTabSelection(data);
        } else if (SaleReceiptsIntentHandler.isRequestForSaleReceiptsParsing(intent)) {
            FileLogger.logMessage("handling sale receipt");
            handleSalesReceipt(intent);
        }
    }

    private void handleDebtRepay(final Bundle data) {
        // The requested tab is selected before the debt is looked up, even if no dialog follows.
        handleTabSelection(data);
        final int debtId = IntentHelper.getDebtId(data);
        // -1 means the intent carries no debt id; without a data file there is nothing to look it
        // up in.
        if (debtId == -1 || dataFile == null) {
            return;
        }
        final Debt debt = dataFile.getDebtSheet().getDebtByIndex(debtId);
        if (debt == null) {
            return;
        }
        new DebtDialogViewer().showDialog(this, debt);
    }

    private void handleSalesReceipt(final Intent intent) {
        FileLogger.logCall();
        final String fileContent = SaleReceiptsIntentHandler.getContent(this, intent);
        FileLogger.logMessage("file content size: %s", fileContent.length());
        // A null result means the content could not be parsed; the current receipt in state is
        // then cleared so no earlier receipt stays on display.
        final SaleReceipt receipt = ReceiptSerializer.deSerialize(fileContent);
        if (receipt == null) {
            FileLogger.logMessage("Incorrect file format");
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            state.resetCurrentSaleReceipt();
            return;
        }
        FileLogger.logMessage("Prepare for display");
        // Totals are adjusted before serializing, so state stores the adjusted receipt.
        receipt.checkTotalSumAndAdjust(this);
        state.setCurrentSaleReceipt(ReceiptSerializer.serialize(receipt));
        final SaleReceiptState saleReceiptState = new SaleReceiptState(this);
        FileLogger.logMessage(dataFile == null ? "Data file is null" : "Data file is ok");
        // dataFile may be null here and is passed on as it is.
        saleReceiptState.updateStateFromHistory(receipt, dataFile);
        selectTab(TabType.SaleReceipts);
        notifyObserversForUpdate();
    }

    private void handleSmsIfNeeded(final Bundle data) {
        final SmsHandleHelper smsHandler = new SmsHandleHelper();
        try {
            smsHandler.handleSms(data, dataFile, state);
            selectTab(smsHandler.getTabToSelect());
            notifyObserversForUpdate();
        } catch (final Exception exception) {
            FileLogger.log(exception);
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void handleTabSelection() {
        // Runs full intent routing on the intent that started the activity, not only tab
        // selection.
        final Intent intent = getIntent();
        handleIntent(intent);
    }

    private void handleTabSelection(final Bundle data) {
        final TabType tabType = IntentHelper.getTabToSelect(data);
        // Unknown means the extras name no tab, so the current tab is kept.
        if (tabType != TabType.Unknown) {
            selectTab(tabType);
        }
    }

    private void initDataFileIfNeeded() {
        if (!isStoragePermissionEnabled()) {
            return;
        }
        dataFile = new DataFileAccessManager(this).openOrRestore(this, this, this);
        // Needs stateEventsHandler to be assigned already, or this call throws.
        stateEventsHandler.doNeededOnFirstRun(permissionsChecker);
    }

    private void onLaunch() {
        state.resetPagesDates();
    }

    private void prepareDuringCreate() {
        handleTabSelection();
        createAlarmsForDebt();
    }

    /**
     * Background task that resets page dates off the main thread and then reruns
     * prepareDuringCreate on the UI thread. It holds the activity weakly so a pending task does
     * not keep a destroyed activity in memory.
     */
    static class ClearTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<EventsTabActivity> eventsTabActivity;

        ClearTask(final EventsTabActivity eventsTabActivity) {
            this.eventsTabActivity = new WeakReference<>(eventsTabActivity);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The activity may already have been collected; in that case the step is skipped.
            final EventsTabActivity activity = eventsTabActivity.get();
            if (activity != null) {
                activity.state.resetPagesDates();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            final EventsTabActivity activity = eventsTabActivity.get();
            if (activity != null) {
                activity.prepareDuringCreate();
            }
        }
    }
}
