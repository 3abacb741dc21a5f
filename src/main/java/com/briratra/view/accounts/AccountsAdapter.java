/*
 * List adapter over account names: each row is a detailed view with the balance, and
 * getTotalAccountsSum adds every balance into one formatted total.
 */
package com.briratra.view.accounts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.utils.NumberPresenter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public class AccountsAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference, so later changes to that list show up here.
     */
    protected List<String> accounts;
    private final AccountViewer viewer;

    public AccountsAdapter(List<String> strings) {
        accounts = strings;
        viewer = new AccountViewer();
    }

    public int getCount() {
        return accounts.size();
    }

    /**
     * Returns -1 when the name is not in the list.
     */
    public int getIndexByValue(String account) {
        return accounts.indexOf(account);
    }

    public String getItem(int position) {
        return accounts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * An account whose balance cannot be read is skipped. Example: balances 10 and 5 with a third
     * failing give "15" as formatted by NumberPresenter.
     */
    public String getTotalAccountsSum(Context context) {
        BigDecimal total = BigDecimal.ZERO;
        DataFile dataFile;
        for (int i = 0; i < getCount(); i++) {
            String account = accounts.get(i);
            try {
                dataFile = DataFile.getInstance(context);
                BigDecimal balance = dataFile.getAccountBal(account, true);
                total = total.add(balance);
            } catch (MofixException | XlsxException | IOException e) {
                e.printStackTrace();
            }
        }
        return NumberPresenter.getString(total);
    }

    /**
     * convertView is never reused, so each call builds a new view and reads the balance again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        String account = accounts.get(position);
        return viewer.getDetailedView(account, parent);
    }
}
