/*
 * Specializes the shared flow-sheet logic for profits. Every record read or written here carries
 * the Profit category type and the Profit flow type, and the sheet is found by the profit sheet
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

public class ProfitSheet extends FlowSheet {

    public ProfitSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Profit;
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Profit;
    }

    /**
     * The name comes from string resources rather than a literal.
     */
    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_profit);
    }
}
