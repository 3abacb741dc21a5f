/*
 * Receives the list index of the account picked in a dialog.
 */
package com.briratra.view.accounts;

public interface IAccountSelectListener {
    void setDialogSelectedAccount(int account);
}
