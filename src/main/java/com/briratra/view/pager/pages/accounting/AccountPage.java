/*
 * Tracks which account of the open data file a page works on, shows it on a change-account button
 * and stores the choice through subclass hooks. During update the index comes from
 * getSavedAccount, is clamped to the account list, then saved again through saveSelectedAccount
 * and drawn as styled text on the button. A serializable listener-state object is created in
 * onCreate and written to the bundle, so the account-select dialog can reach this page again after
 * recreation; it is re-registered on restore and unregistered on detach. initOnViewCreated must
 * run before any selection setter, because those setters write to the button it binds.
 */
package com.briratra.view.pager.pages.accounting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.utils.KeyboardHide;
import com.briratra.view.accounts.AccountDisplay;
import com.briratra.view.accounts.AccountSelectHelper;
import com.briratra.view.accounts.IAccountSelectListener;
import com.briratra.view.pager.pages.DataFileOpeningPage;
import com.briratra.view.pager.pages.accounting.listenerstate.AccountSelectListenerState;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountPage extends DataFileOpeningPage
        implements IAccountSelectListener, View.OnClickListener {

    /**
     * Bundle key under which the dialog listener state is serialized and later read back.
     */
    private static String AccountListenerStateKey = "account_listener_state";
    /**
     * Index into the data file's account list; set to 0 when the view is created and replaced by
     * the saved index in updateAccount.
     */
    protected int selectedAccount;
    private Button changeAccountButton;
    private AccountSelectListenerState accountSelectDialogState;

    /**
     * Reads the listener state back from the bundle and re-attaches this page to it; with no
     * bundle, the state made in onCreate is kept.
     */
    private void restoreAccountSelectListener(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        accountSelectDialogState = (AccountSelectListenerState) savedInstanceState.getSerializable(AccountListenerStateKey);
        if (accountSelectDialogState != null) {
            accountSelectDialogState.registerListener(getActivity(), this);
        }
    }

    /**
     * Stores the index, saves it at once and relabels the button, so changeAccountButton must
     * already be bound.
     */
    private void setSelectedAccount(int selectedAccount, String accountName) {
        this.selectedAccount = selectedAccount;
        saveSelectedAccount(selectedAccount);
        changeAccountButton.setText(getAccountDisplayText(accountName));
    }

    protected String getAccountByIndex(int index) {
        return AccountSelectHelper.getSelectedAccount(dataFile, index);
    }

    protected CharSequence getAccountDisplayText(String account){
        return AccountDisplay.getAccountDisplaySpannedText(account, getActivity());
    }

    protected int getAccountIndex(String account) {
        return AccountSelectHelper.getSelectedAccount(dataFile,  account);
    }

    /**
     * A read failure from the data file gives an empty list, so updateAccount treats it as having
     * no accounts.
     */
    protected List<String> getAccounts(){
        try {
            return dataFile.getAccountNames();
        } catch (MofixException e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    protected abstract int getSavedAccount();

    protected String getSelectedAccount() {
        return getAccountByIndex(selectedAccount);
    }

    protected void initOnViewCreated(View v, Bundle savedInstanceState) {
        restoreAccountSelectListener(savedInstanceState);

        selectedAccount = 0;
        changeAccountButton = (Button) (v.findViewById(R.id.buttonChangeAccount));
        changeAccountButton.setOnClickListener(this);
    }

    /**
     * Marks that a listener is needed, registers this page and then shows the dialog;
     * setDialogSelectedAccount, the listener callback, applies the pick.
     */
    protected void initiateChangingAccount() {
        KeyboardHide.hideKeyboard(getActivity(), this);
        accountSelectDialogState.setNeedToRegisterAsListener();
        accountSelectDialogState.registerListener(getActivity(), this);
        accountSelectDialogState.showDialog(getActivity(), getFragmentManager());
    }

    @Override
    public boolean needToSync(boolean checkAutoSyncSettings){
        // True when auto sync is due, or when checkAutoSyncSettings is set and a sync before close
        // is required; any RuntimeException from the sync activity yields false.
        try {
            return (getSyncActivity().needToAutoSync()
                    || (checkAutoSyncSettings && getSyncActivity().needToSyncBeforeClose()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == changeAccountButton) initiateChangingAccount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, before any view exists, so the dialog code has a state object even when there
        // is no saved bundle.
        accountSelectDialogState = new AccountSelectListenerState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaves the recorded state as it is, so the state saved in the bundle can still register
        // a listener after recreation.
        accountSelectDialogState.unregisterListenerWithoutChangingState(getActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(AccountListenerStateKey, accountSelectDialogState);
    }

    @Override
    public void onTaskBegin() {
        // Stores the selected index before a task starts, just as onPause does.
        saveState();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        restoreAccountSelectListener(savedInstanceState);
    }

    protected abstract void saveSelectedAccount(int index);

    protected void saveState() {
        saveSelectedAccount(selectedAccount);
    }

    @Override
    public void setDialogSelectedAccount(int index) {
        setSelectedAccount(index);
        unregisterAccountSelectListener();
    }

    protected void setSelectedAccount(int index) {
        setSelectedAccount(index, getAccountByIndex(index));
    }

    protected void setSelectedAccount(String account) {
        int index = getAccountIndex(account);
        // A name not found in the data file (index -1) leaves the selection unchanged.
        if (index == -1) return;
        setSelectedAccount(index, account);
    }

    protected void unregisterAccountSelectListener() {
        accountSelectDialogState.unregisterListener(getActivity(), this);
    }

    @Override
    protected void update() {
        updateAccount();
    }

    /**
     * Example: with 3 accounts and a saved index of 5, the index becomes 0; with no accounts the
     * saved index is passed on unchanged.
     */
    protected void updateAccount() {
        List<String> accounts = getAccounts();
        selectedAccount = getSavedAccount();
        if (!accounts.isEmpty() && selectedAccount >= accounts.size()) {
            selectedAccount = 0;
        }
        setSelectedAccount(selectedAccount);
    }

    @Override
    protected void updateAfterTask() {
        // Saves first because update reloads the index through getSavedAccount and would otherwise
        // discard a selection that was not saved.
        saveState();
        notifyOthersForUpdate();
        update();
    }

}
