/*
 * Receives the list indexes of the accounts picked in a dialog.
 */
package com.briratra.view.accounts;

import java.util.List;

public interface IAccountsSelectListener {
    void setDialogSelectedAccounts( List<Integer> items);
}
