/*
 * Activity that also receives single-account picks and lets other listeners subscribe to them.
 */
package com.briratra.view.accounts;

public interface IAccountMediatorActivity extends IAccountSelectListener {
    void registerAccountSelectListener(IAccountSelectListener listener);

    void unregisterAccountSelectListener(IAccountSelectListener listener);
}
