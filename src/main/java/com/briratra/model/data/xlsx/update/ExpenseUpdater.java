/*
 * Brings the expense category sheet and the expense flow sheet up to the current layout. The
 * category sheet gains budget and subcategory headers, and the flow sheet gains account and
 * subcategory columns, each only when its header is missing.
 */
package com.briratra.model.data.xlsx.update;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

public class ExpenseUpdater extends SheetUpdater {

    public boolean addExpenseBudgetCol(XlsxSheet sheet, DataFile df) {
        String columnBudget = StringHelper.getString(R.string.column_categories_budget);
        int c = sheet.getCol(columnBudget, df.getStrings());
        if (c == -1) {
            String style = getBoldStyle(df);
            int r = 0;
            setCell(sheet, df.getStrings(), columnBudget, style, r, 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean update(DataFile df) {

        // The budget header is written at column 1 before the subcategory step runs. When both are
        // missing, updateCategoriesSheet then moves it on to column 2 and puts the subcategory
        // header at 1.
        boolean fileWasModified = addExpenseBudgetCol(df.getSheetExpenseCat().getSheet(), df);

        // Each step's result is stored before being combined, so every step runs even after an
        // earlier one reports a change.
        boolean fileWasModifiedHere = updateCategoriesSheet(df.getSheetExpenseCat().getSheet(), df);
        fileWasModified = fileWasModified || fileWasModifiedHere;

        fileWasModifiedHere = addAccountColumn(df.getSheetExpense().getSheet(), df);
        fileWasModified = fileWasModified || fileWasModifiedHere;

        fileWasModifiedHere = addSubcategoriesToFlow(df.getSheetExpense().getSheet(), df);
        fileWasModified = fileWasModified || fileWasModifiedHere;

        return fileWasModified;
    }

    /**
     * When the subcategory header is missing, the whole of column 1 (header and data) shifts to
     * column 2 and the subcategory header takes column 1. An existing subcategory header means the
     * sheet is left untouched.
     */
    protected boolean updateCategoriesSheet(XlsxSheet sheet, DataFile df) {
        int c = sheet.getCol(StringHelper.getString(R.string.column_subcat), df.getStrings());
        int r = 0;
        if (c != -1) {
            return false;
        }

        moveColumn(sheet, 1, 2);
        setCell(sheet, df.getStrings(), StringHelper.getString(R.string.column_subcat), getBoldStyle(df), r, 1);
        return true;
    }
}
