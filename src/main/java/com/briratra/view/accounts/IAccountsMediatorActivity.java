/*
 * Activity that receives multi-account picks and lets other listeners subscribe to them.
 */
package com.briratra.view.accounts;

public interface IAccountsMediatorActivity extends IAccountsSelectListener {
    void registerAccountsSelectListener(IAccountsSelectListener listener);

    void unregisterAccountsSelectListener(IAccountsSelectListener listener);
}
