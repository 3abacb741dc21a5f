/*
 * Upgrades the profit category sheet and the profit flow sheet. The category sheet gets a
 * subcategory header, and the flow sheet gets account and subcategory columns when missing.
 */
package com.briratra.model.data.xlsx.update;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

public class ProfitUpdater extends SheetUpdater {
    @Override
    public boolean update(DataFile df) {
        boolean fileWasModified = updateCategories(df.getSheetProfitCat().getSheet(), df);

        boolean fileWasModifiedHere = addAccountColumn(df.getSheetProfit().getSheet(), df);
        fileWasModified = fileWasModified || fileWasModifiedHere;

        fileWasModifiedHere = addSubcategoriesToFlow(df.getSheetProfit().getSheet(), df);
        fileWasModified = fileWasModified || fileWasModifiedHere;

        return fileWasModified;
    }

    /**
     * Unlike the expense category sheet, no column is shifted here: the subcategory header is only
     * written into row 0 at column 1.
     */
    protected boolean updateCategories(XlsxSheet sheet, DataFile df) {
        int c = sheet.getCol(StringHelper.getString(R.string.column_subcat), df.getStrings());
        int r = 0;
        if (c != -1) {
            return false;
        }

        setCell(sheet, df.getStrings(), StringHelper.getString(R.string.column_subcat), getBoldStyle(df), r, 1);
        return true;
    }
}
