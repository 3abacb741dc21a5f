/*
 * Single-account picker: the title shows the total of all balances, and a tap passes the tapped
 * row's index to the host activity, then closes the dialog.
 */
package com.briratra.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.briratra.R;

import java.util.List;

public class AccountSelectDialog extends AccountSelectBaseDialog {
    /**
     * The host activity must implement IAccountSelectListener; otherwise this throws when an item
     * is picked.
     */
    private IAccountSelectListener getAccountSelectListener() {
        if (!(getActivity() instanceof IAccountSelectListener)) {
            throw new RuntimeException("this dialog can be shown only from Activity that " +
                    "implements IAccountSelectListener");
        }
        return (IAccountSelectListener) getActivity();
    }

    private void setSelectedAccount(int account) {
        IAccountSelectListener sel = getAccountSelectListener();
        sel.setDialogSelectedAccount(account);
    }

    @Override
    protected void additionalInit(AlertDialog.Builder adb) {
        // The cast relies on createAdapter returning an AccountsAdapter.
        adb.setTitle(getString(R.string.account_balance) + " " +
                ((AccountsAdapter) adapter).getTotalAccountsSum(getActivity()));
    }

    @Override
    protected void additionalInitDialog(Dialog alertDialog) {
        return;
    }

    protected BaseAdapter createAdapter(List<String> accounts) {
        return new AccountsAdapter(accounts);
    }

    /**
     * The list position is passed as the account index, matching the order of getAccountNames.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getCount() != 0) {
            setSelectedAccount(position);
            this.dismiss();
        }
    }
}
