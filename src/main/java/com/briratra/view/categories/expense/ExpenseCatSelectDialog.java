/*
 * Expense variant of the category dialog: both the categories and the title total come from the
 * DataFile instance for the configured accounting period and billing day.
 */
package com.briratra.view.categories.expense;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.view.categories.CategorySelectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExpenseCatSelectDialog extends CategorySelectDialog {
    @Override
    protected List<Category> getCategories(AccountingPeriod accountingPeriod, int billingDay)
            throws MofixException, XlsxException, IOException {
        // Wraps the expense categories in a new ArrayList before they reach the adapter.
        return new ArrayList<>(DataFile.getInstance(getActivity()).getExpenseCats(getAccountingPeriod(),
                billingDay));
    }

    @Override
    protected double getTotalSum(AccountingPeriod accountingPeriod, int billingDay)
            throws MofixException, XlsxException, IOException {
        // Feeds the total shown after the period label in the dialog title.
        return DataFile.getInstance(getActivity()).getExpenseTotalSum(getAccountingPeriod(), billingDay);
    }
}
