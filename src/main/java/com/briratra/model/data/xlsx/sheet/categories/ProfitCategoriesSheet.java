/*
 * Profit version of the categories sheet, using the base name-only row layout and reading its
 * amounts from the profit flow sheet. It has no budget column, so every category and subcategory
 * it reads carries Double.MAX_VALUE, the "no budget" value.
 */
package com.briratra.model.data.xlsx.sheet.categories;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;

import java.io.IOException;

public class ProfitCategoriesSheet extends CategoriesSheet {
    public ProfitCategoriesSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected FlowSheet getFlowSheet() {
        return dataFile.getSheetProfit();
    }

    /**
     * The value is the same for every row, since this sheet stores no budgets.
     */
    @Override
    protected double getCategoryBudget(int row) {
        return Double.MAX_VALUE;
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Profit;
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_profit_cat);
    }
}
