/*
 * Feeds the generic category selection dialog with profit categories and the profit total. Both
 * are read from the DataFile singleton for the dialog's accounting period and the given billing
 * day.
 */
package com.briratra.view.categories.profit;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.view.categories.CategorySelectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfitCatSelectDialog extends CategorySelectDialog {
    @Override
    protected List<Category> getCategories(AccountingPeriod accountingPeriod, int billingDay) throws MofixException, XlsxException, IOException {
        // Copies the DataFile result into a new ArrayList so the dialog holds its own list. Read
        // failures surface as MofixException, XlsxException or IOException and pass straight to
        // the caller.
        return new ArrayList<>(DataFile.getInstance(getActivity()).getProfitCats(getAccountingPeriod(), billingDay));
    }

    @Override
    protected double getTotalSum(AccountingPeriod accountingPeriod, int billingDay) throws MofixException, XlsxException, IOException {
        // Total is taken from the same period and billing day as the categories above, so both stay
        // consistent.
        return DataFile.getInstance(getActivity()).getProfitTotalSum(getAccountingPeriod(), billingDay);
    }
}
