/*
 * Lets the user choose which accounts the history covers, and reports the choice to the hosting
 * activity through setDialogSelectedAccounts. On open, it checks the accounts saved in State; an
 * empty saved list stands for "all accounts". On OK, it sends the checked list positions, but
 * collapses a full selection back to an empty list. The neutral button toggles every check through
 * a listener installed once the dialog is shown, so pressing it leaves the dialog open.
 */
package com.briratra.view.pager.pages.accounting.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.briratra.R;
import com.briratra.model.settings.State;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.accounts.AccountSelectBaseDialog;
import com.briratra.view.accounts.IAccountsSelectListener;
import com.briratra.view.pager.pages.ProVersionAlert;
import com.briratra.view.pager.pages.accounting.history.adapters.HistoryAccountsAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryAccountDialog extends AccountSelectBaseDialog implements DialogInterface.OnClickListener {
    /**
     * Throws RuntimeException when the host activity does not implement IAccountsSelectListener,
     * so this dialog can only deliver results to such an activity.
     */
    private IAccountsSelectListener getAccountsSelectListener(){
        if (!(getActivity() instanceof IAccountsSelectListener))
            throw new RuntimeException("this dialog can be shown only from Activity that implements IAccountsSelectListener");
        return (IAccountsSelectListener) getActivity();
    }

    /**
     * The checked-positions array can also hold positions whose value is false (items checked and
     * then unchecked), so only true entries are kept; e.g. {0:true, 2:false, 3:true} gives [0, 3].
     */
    private List<Integer> getSelectedAccounts() {
        FileLogger.logCall();
        SparseBooleanArray checked = accountsList.getCheckedItemPositions();
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            FileLogger.logMessage("Account %d, is selected - %b", checked.keyAt(i), checked.valueAt(i));
            int key = checked.keyAt(i);
            if (checked.valueAt(i))
                selected.add(key);
        }
        FileLogger.logMessage("Selected accounts size: %d", selected.size());
        return selected;
    }

    /**
     * An empty saved list means every account, so all rows are checked; otherwise each saved index
     * is treated as a list position and checked on its own.
     */
    private void selectCurrentAccounts() {
        FileLogger.logCall();
        List<Integer> selectedAccounts = new State(getContext()).getHistoryAccounts();
        FileLogger.logMessage("Selected accounts from state: %d", selectedAccounts.size());
        if (selectedAccounts.size() == 0) {
            setAllItems(true);
            return;
        }
        for (Integer accountIndex : selectedAccounts) {
            accountsList.setItemChecked(accountIndex, true);
            FileLogger.logMessage("Initial state must be true: %b", accountsList.isItemChecked(accountIndex));
        }
    }

    /**
     *
     * @param set - true, если необходимо выбрать все счета и false, если необходимо снять отмеку со всех счетов
     */
    private void setAllItems(boolean set) {
        FileLogger.logCall();
        FileLogger.logMessage("Set all state to: " + set);
        // Goes over every row the list currently reports, so it covers all accounts only when the
        // adapter is already attached.
        for (int i = 0; i < accountsList.getCount(); i++) {
            accountsList.setItemChecked(i, set);
            FileLogger.logMessage("New item state is: %b", accountsList.isItemChecked(i));
        }
    }

    /**
     * Sending an empty list when every row is checked keeps the same convention used on load. With
     * 4 accounts and 4 checked rows, the result is [], not [0,1,2,3].
     */
    private void setSelectedAccounts() {
        FileLogger.logCall();
        List<Integer> selectedAccounts = getSelectedAccounts();
        FileLogger.logMessage("Selected count: %d", selectedAccounts.size());
        if (selectedAccounts.size() == accounts.size())
            selectedAccounts = new ArrayList<>();
        getAccountsSelectListener().setDialogSelectedAccounts(selectedAccounts);
    }

    @Override
    protected void additionalInit(AlertDialog.Builder builder) {
        // All three buttons are routed to onClick(DialogInterface, int); the cancel branch does
        // nothing there.
        builder.setNeutralButton(R.string.history_filter_all, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.ok, this);
        // Multiple choice mode must be set before selectCurrentAccounts, because setItemChecked
        // has no effect while the list is in CHOICE_MODE_NONE.
        accountsList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        selectCurrentAccounts();
        FileLogger.logMessage("Total amount of accounts %d", accounts.size());
    }

    @Override
    protected void additionalInitDialog(Dialog dialog) {
        // AlertDialog buttons exist only after the dialog is shown, so the neutral button is
        // looked up here. Replacing its click listener stops the default dismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If every row is checked, all are cleared; if some or none are checked,
                        // all are checked.
                        if (getSelectedAccounts().size() == accounts.size())
                            setAllItems(false);
                        else setAllItems(true);
                    }
                });
            }
        });
    }

    @Override
    protected BaseAdapter createAdapter(List<String> accounts) {
        return new HistoryAccountsAdapter(accounts, getActivity());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neutral sends an empty list, which means all accounts; positive sends the checked rows.
        if (which == DialogInterface.BUTTON_NEUTRAL)
            getAccountsSelectListener().setDialogSelectedAccounts(new ArrayList<Integer>());
        else if (which == DialogInterface.BUTTON_POSITIVE)
            setSelectedAccounts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the pro-version alert applies, the alert is shown and this dialog is dismissed
        // without reporting any selection.
        if (ProVersionAlert.needToShowProVersionAlert(getActivity())) {
            ProVersionAlert.showProVersionAlert(getFragmentManager());
            dismiss();
        }
    }
}
