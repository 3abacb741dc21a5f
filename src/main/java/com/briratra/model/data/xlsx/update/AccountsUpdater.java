/*
 * Upgrades the accounts sheet by adding the initial balance and balance header cells when a file
 * lacks them, returning whether anything was written.
 */
package com.briratra.model.data.xlsx.update;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

public class AccountsUpdater extends SheetUpdater {

    /**
     * Each header is searched for by its localized name; when absent it is written into row 0 at a
     * fixed column, 1 for initial balance and 2 for balance, in the header style. The result is
     * true if either was added.
     */
    public boolean addBalanceCols(DataFile df) {
        boolean fileWasModified = false;
        int r = 0, c;

        String columnInitialBalance = StringHelper.getString(R.string.column_accounts_initial_balance);
        XlsxSheet xlsxSheet = df.getSheetAccounts().getSheet();
        c = xlsxSheet.getCol(columnInitialBalance, df.getStrings());
        String style = getBoldStyle(df);
        if (c == -1) {
            setCell(xlsxSheet, df.getStrings(), columnInitialBalance, style, r, 1);
            fileWasModified = true;
        }

        String columnBalance = StringHelper.getString(R.string.column_accounts_balance);
        c = xlsxSheet.getCol(columnBalance, df.getStrings());
        if (c == -1) {
            setCell(xlsxSheet, df.getStrings(), columnBalance, style, r, 2);
            fileWasModified = true;
        }
        return fileWasModified;
    }

    @Override
    public boolean update(DataFile df) {
        return addBalanceCols(df);
    }
}
