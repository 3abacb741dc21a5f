/*
 * Specializes the shared flow-sheet logic for expenses. Every record read or written here carries
 * the Expense category type and the Expense flow type, and the sheet is found by the expense sheet
 * name.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting.flow;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

import java.io.IOException;

public class ExpenseSheet extends FlowSheet {

    public ExpenseSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Expense;
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Expense;
    }

    /**
     * The name comes from string resources rather than a literal.
     */
    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_expense);
    }
}
