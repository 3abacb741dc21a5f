/*
 * Acts as the category and account selection listener for HistoryPage, and forwards each dialog
 * result to the page. The two listener-state objects are stored as Serializable values in the
 * saved Bundle, and on restore they are registered again with the page's current activity. Each
 * show method first flags that registration is needed, then registers, then opens the dialog. Each
 * result handler unregisters before forwarding, so one registration serves one result.
 */
package com.briratra.view.pager.pages.accounting.history;

import android.os.Bundle;

import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.view.accounts.IAccountsSelectListener;
import com.briratra.view.categories.multiple.CategoriesSelectDialog;
import com.briratra.view.categories.multiple.ICategoriesSelectListener;
import com.briratra.view.pager.pages.accounting.listenerstate.AccountsSelectListenerState;
import com.briratra.view.pager.pages.accounting.listenerstate.CategoriesSelectListenerState;

import java.util.List;

public class HistoryPageState implements ICategoriesSelectListener, IAccountsSelectListener {
    /**
     * Bundle keys; onSaveInstanceState and onViewStateRestored must use the same pair.
     */
    private static final String CategoriesListenerStateKey = "categories_listener_state";
    private static String AccountsListenerStateKey = "accounts_listener_state";

    private CategoriesSelectListenerState categoriesSelectListenerState;
    private AccountsSelectListenerState accountSelectDialogState;
    private final HistoryPage page;

    HistoryPageState(HistoryPage page) {
        this.page = page;
        categoriesSelectListenerState = new CategoriesSelectListenerState();
        accountSelectDialogState = new AccountsSelectListenerState();
    }

    /**
     * Shown under the fixed tag "expense_cat" on the page's fragment manager.
     */
    private void initiateChangingCategories() {
        new CategoriesSelectDialog().show(page.getFragmentManager(), "expense_cat");
    }

    void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable(CategoriesListenerStateKey, categoriesSelectListenerState);
        bundle.putSerializable(AccountsListenerStateKey, accountSelectDialogState);
    }

    /**
     * savedInstanceState must be non-null. A missing key yields null, which is replaced by a fresh
     * state so that the register calls below always have an object.
     */
    void onViewStateRestored(Bundle savedInstanceState) {
        categoriesSelectListenerState = (CategoriesSelectListenerState) savedInstanceState.getSerializable(CategoriesListenerStateKey);
        if (categoriesSelectListenerState == null)
            categoriesSelectListenerState = new CategoriesSelectListenerState();
        categoriesSelectListenerState.registerSelectCategoriesListener(page.getActivity(), this);
        accountSelectDialogState = (AccountsSelectListenerState) savedInstanceState.getSerializable(AccountsListenerStateKey);
        if (accountSelectDialogState == null)
            accountSelectDialogState = new AccountsSelectListenerState();
        accountSelectDialogState.registerAccountsSelectListener(page.getActivity(), this);
    }

    @Override
    public void setDialogSelectedAccounts(List<Integer> selectedAccounts) {
        accountSelectDialogState.unregisterAccountsSelectListener(page.getActivity(), this);
        page.setDialogSelectedAccounts(selectedAccounts);
    }

    @Override
    public void setSelectedCategories(List<CategoryBase> selectedCategories) {
        categoriesSelectListenerState.unregisterSelectCategoriesListener(page.getActivity(), this);
        page.setSelectedCategories(selectedCategories);
    }

    /**
     * The order matters: flag, then register, then show, so the listener is in place before the
     * dialog can return a result.
     */
    void showChangeAccountDialog() {
        accountSelectDialogState.setNeedToRegisterAsListener();
        accountSelectDialogState.registerAccountsSelectListener(page.getActivity(), this);
        accountSelectDialogState.showDialog(page.getActivity(), page.getFragmentManager());
    }

    void showChangeCategoriesDialog() {
        categoriesSelectListenerState.setNeedToRegisterAsListener();
        categoriesSelectListenerState.registerSelectCategoriesListener(page.getActivity(), this);
        initiateChangingCategories();
    }
}
