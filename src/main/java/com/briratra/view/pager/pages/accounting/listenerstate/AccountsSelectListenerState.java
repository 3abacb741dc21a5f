/*
 * Tab state for selecting several accounts: it opens the account-history dialog and, once
 * ListenerStateBase has been told to register, hands the tab fragment to the activity as an
 * IAccountsSelectListener. The activity must implement IAccountsMediatorActivity and the fragment
 * IAccountsSelectListener; each hook checks both and throws IllegalAccessError on a mismatch
 * before forwarding. Unregistering goes through the same checks and, unlike the single-account
 * state, lets that error propagate.
 */
package com.briratra.view.pager.pages.accounting.listenerstate;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratra.view.accounts.IAccountsMediatorActivity;
import com.briratra.view.accounts.IAccountsSelectListener;
import com.briratra.view.pager.pages.accounting.history.HistoryAccountDialog;

/**
 * Состояние, для которого вызвали показать HistoryAccountDialog и для которого зарегистрировали Activity в качестве
 * листенера
 * В дальнейшем состояние можно или перевести в регистрацию активити в качестве листенера, или в отключение
 */
public class AccountsSelectListenerState extends ListenerStateBase {
    private IAccountsMediatorActivity getActivityForMultipleSelection(Activity activity) {
        if (!(activity instanceof IAccountsMediatorActivity)) {
            throw new IllegalAccessError("This fragment must be created only in IAccountsMediatorActivity");
        }
        return (IAccountsMediatorActivity)activity;
    }

    private IAccountsSelectListener getListenerForMultipleSelection(Fragment fragment) {
        if (!(fragment instanceof IAccountsSelectListener)) {
            throw new IllegalAccessError("Fragment doesn't implement IAccountsSelectListener");
        }
        return (IAccountsSelectListener)fragment;
    }

    /**
     * Public entry for registering any IAccountsSelectListener, not only the tab fragment; only
     * the activity type is checked.
     */
    public void registerAccountsSelectListener(Activity activity, IAccountsSelectListener listener) {
        getActivityForMultipleSelection(activity).registerAccountsSelectListener(listener);
    }

    @Override
    protected void registerListenerInternal(Activity activity, Fragment fragment) {
        registerAccountsSelectListener(activity, getListenerForMultipleSelection(fragment));
    }

    public void showDialog(Activity activity, FragmentManager manager) {
        // HistoryAccountDialog is shown under the same "change_account" tag as the single-account
        // dialog.
        new HistoryAccountDialog().show(manager, "change_account");
    }

    public void unregisterAccountsSelectListener(Activity activity, IAccountsSelectListener listener) {
        getActivityForMultipleSelection(activity).unregisterAccountsSelectListener(listener);
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment fragment) {
        unregisterAccountsSelectListener(activity, getListenerForMultipleSelection(fragment));
    }
}
