/*
 * Tab state for single account selection: it shows the account-select dialog and hooks the tab
 * fragment into the activity as the receiver of the chosen account. Through ListenerStateBase,
 * registerListener reaches registerListenerInternal only after setNeedToRegisterAsListener, while
 * both unregister paths always reach unregisterListenerInternal. Each hook casts the activity to
 * IAccountMediatorActivity and the fragment to IAccountSelectListener, throws IllegalAccessError
 * when either type does not match, and then forwards the fragment to the activity.
 */
package com.briratra.view.pager.pages.accounting.listenerstate;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratra.view.accounts.AccountSelectDialog;
import com.briratra.view.accounts.IAccountMediatorActivity;
import com.briratra.view.accounts.IAccountSelectListener;

import java.io.Serializable;

/**
 * Состояние, для которого вызвали показать AccountSelectDialog и для которого зарегистрировали Activity в качестве
 * листенера
 * В дальнейшем состояние можно или перевести в регистрацию активити в качестве листенера, или в отключение
 */
public class AccountSelectListenerState extends ListenerStateBase implements Serializable {
    private IAccountMediatorActivity getActivityForSingleSelection(Activity activity) {
        if (!(activity instanceof IAccountMediatorActivity)) {
            throw new IllegalAccessError("This fragment must be created only in IAccountMediatorActivity");
        }
        return (IAccountMediatorActivity)activity;
    }

    private IAccountSelectListener getListenerForSingleSelection(Fragment fragment) {
        if (!(fragment instanceof IAccountSelectListener)) {
            throw new IllegalAccessError("Fragment doesn't implement IAccountSelectListener");
        }
        return (IAccountSelectListener)fragment;
    }

    /**
     * Public so callers can register a listener object other than the tab fragment; only the
     * activity type is checked here, and a wrong one throws.
     */
    public void registerAccountSelectListener(Activity activity, IAccountSelectListener listener) {
        getActivityForSingleSelection(activity).registerAccountSelectListener(listener);
    }

    @Override
    protected void registerListenerInternal(Activity activity, Fragment fragment) {
        registerAccountSelectListener(activity, getListenerForSingleSelection(fragment));
    }

    public void showDialog(Activity activity, FragmentManager manager) {
        // Shown under the tag "change_account", the same tag AccountsSelectListenerState uses for
        // its dialog.
        new AccountSelectDialog().show(manager, "change_account");
    }

    public void unregisterAccountSelectListener(Activity activity, IAccountSelectListener listener) {
        // Unlike registration, a wrong activity type is only printed and swallowed here, so this
        // method does not throw for it; the fragment check in unregisterListenerInternal runs
        // before this try and can still throw.
        try {
            getActivityForSingleSelection(activity).unregisterAccountSelectListener(listener);
        } catch (IllegalAccessError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment fragment) {
        unregisterAccountSelectListener(activity, getListenerForSingleSelection(fragment));
    }
}
