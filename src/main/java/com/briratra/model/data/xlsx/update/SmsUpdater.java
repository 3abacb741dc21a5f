/*
 * Upgrades the SMS sheet to its current layout by adding missing headers for account at column 4,
 * destination account at 5, and category and subcategory at 6 and 7.
 */
package com.briratra.model.data.xlsx.update;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

public class SmsUpdater extends SheetUpdater {

    /**
     * Only the category header is checked. When it is missing, both the category and subcategory
     * headers are written, and when it is present, neither is, even if the subcategory header is
     * absent.
     */
    private boolean addCategoriesColumns(XlsxSheet sheet, DataFile df) {
        String columnCategory = StringHelper.getString(R.string.column_cat);

        int c = sheet.getCol(columnCategory, df.getStrings());
        int r = 0;
        if (c == -1) {
            String style = getBoldStyle(df);
            setCell(sheet, df.getStrings(), columnCategory, style, r, 6);
            String columnSubcategory = StringHelper.getString(R.string.column_subcat);
            setCell(sheet, df.getStrings(), columnSubcategory, style, r, 7);
            return true;
        }
        return false;
    }

    /**
     * Writes the destination account header at column 5 of row 0 when absent.
     */
    private boolean addDstAccountColumn(XlsxSheet sheet, DataFile df) {
        String columnDstAccount = StringHelper.getString(R.string.column_dst_account);
        int r = 0;
        int c = sheet.getCol(columnDstAccount, df.getStrings());

        if (c == -1) {
            String style = getBoldStyle(df);
            setCell(sheet, df.getStrings(), columnDstAccount, style, r, 5);
            return true;

        }

        return false;
    }

    @Override
    public boolean update(DataFile df) {
        XlsxSheet xlsxSheet = df.getSheetSms().getSheet();
        // All three results are taken before combining, so every step runs even when an earlier
        // one adds a column.
        boolean accountAdded = addAccountColumn(xlsxSheet, df);
        boolean dstAccountAdded = addDstAccountColumn(xlsxSheet, df);
        boolean categoriesAdded = addCategoriesColumns(xlsxSheet, df);
        return accountAdded || dstAccountAdded || categoriesAdded;
    }
}
