/*
 * Single-method callback for being told that the stored debts changed; what to refresh is left to
 * the implementer.
 */
package com.briratra.view.pager.pages.accounting.debt;

public interface IDebtsChangedListener {
    void onDebtsChanged();
}
