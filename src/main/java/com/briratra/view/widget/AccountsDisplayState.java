/*
 * Keeps a per-account enabled flag for the widget, stored as JSON under one key in private
 * preferences. getAccountsStates matches the stored flags to the current account list by name,
 * ignoring case, and filterAccountsToDisplay uses that result to pick which accounts show. The
 * matched states are not saved until setAccountsState writes them back.
 */
package com.briratra.view.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.settings.SettingsBase;

import java.util.ArrayList;
import java.util.List;

public class AccountsDisplayState extends SettingsBase {
    private static final String AccountsStateKey = "accounts_state";
    private final AccountsStateSerializer serializer = new AccountsStateSerializer();

    public AccountsDisplayState(Context context) {
        super(context);
    }

    /**
     * Each new account starts enabled. Because states grows inside the loop, a second account with
     * the same name, ignoring case, finds the state just added and does not get a duplicate.
     */
    private void addStatesForAbsentAccounts(List<Account> accounts, List<AccountState> states) {
        for(Account account : accounts) {
            boolean contains = false;
            for(AccountState state : states) {
                if (state.name.equalsIgnoreCase(account.getName())) {
                    contains = true;
                    break;
                }
            }
            if(!contains){
                states.add(new AccountState(account.getName(), true));
            }
        }
    }

    private void removeNotActualStates(List<Account> accounts,  List<AccountState> states) {
        // Removal waits for a second pass so that states is not changed while it is being
        // iterated, which would throw ConcurrentModificationException.
        List<AccountState> statesToRemove = new ArrayList<AccountState>();
        for(AccountState state : states) {
            boolean remove = true;
            for (Account account : accounts) {
                if(account.getName().equalsIgnoreCase(state.getName())){
                    remove = false;
                    break;
                }
            }
            if(remove){
                statesToRemove.add(state);
            }
        }

        for(AccountState state : statesToRemove){
            // AccountState does not override equals, so this removes the exact object that was
            // collected.
            states.remove(state);
        }
    }

    /**
     * Keeps the input order, and for each account the first state with a matching name decides.
     * For example, stored [A:false, C:true] with accounts A and B: C is dropped, B gets an enabled
     * state, so only B is returned.
     */
    public List<Account> filterAccountsToDisplay(List<Account> accounts) {
        List<AccountState> accountsStates = getAccountsStates(accounts);
        List<Account> accountsToDisplay = new ArrayList<Account>();
        for(Account account : accounts) {
            for (AccountState state : accountsStates) {
                if(!state.getName().equalsIgnoreCase(account.getName())){
                    continue;
                }
                if(state.isEnabled()) {
                    accountsToDisplay.add(account);
                }
                break;
            }
        }

        return accountsToDisplay;
    }

    public List<AccountState> getAccountsStates(List<Account> accounts) {
        // When nothing is stored, "[]" gives an empty list and every account comes back enabled.
        String json = getString(AccountsStateKey, "[]");
        List<AccountState> states = serializer.deSerialize(json);

        removeNotActualStates(accounts, states);
        addStatesForAbsentAccounts(accounts, states);

        return states;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    public void setAccountsState(List<AccountState> accounts) {
        String json = serializer.serialize(accounts);
        putString(AccountsStateKey, json);
    }

    public static class AccountState {
        private final String name;
        private boolean isEnabled;

        public AccountState(String name, boolean isEnabled) {
            this.name = name;
            this.isEnabled = isEnabled;
        }

        public String getName() {
            return name;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }
    }
}
