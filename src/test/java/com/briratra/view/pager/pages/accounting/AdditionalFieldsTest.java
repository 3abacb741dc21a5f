/*
 * Checks that an additional field column can be added from the expense page and a value saved into
 * it. The test adds a column named "Shop" through the button's context menu and a name dialog,
 * then records an expense with "Lidl" in that field. It reloads the workbook to confirm the stored
 * value. A second add attempt must open the restrictions dialog and leave one column.
 */
package com.briratra.view.pager.pages.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.view.billing.RestrictionsDialog;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An additional field column added from the page, a value saved into it, the free limit. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalFieldsTest extends PagesTestBase {

    @Test
    public void fieldAddedFilledAndLimitedInFreeVersion() throws Exception {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        // The button opens a context menu; choosing the add item opens a dialog whose name field
        // and OK button create the column.
        contextItem(page, R.id.buttonAddNewField, R.string.menu_add_new_field);
        typeInDialog(R.id.editTextName, "Shop");
        ok();

        type(page, R.id.first_additional_field, "Lidl");
        type(page, R.id.edit_sum, "3");
        save();
        // Additional values are looked up by the saved record's row index, so the record is read
        // back first to get it.
        int row = records(FlowType.Expense).get(0).getRecordIndex();
        DataFile file = DataFile.getInstance(activity);
        List<AdditionalFieldValue> values = file.getAdditionalValues(activity, FlowType.Expense, row);
        assertEquals(1, values.size());
        assertEquals("Shop", values.get(0).getAdditionalField().getFieldName());
        assertEquals("Lidl", values.get(0).getValue());

        // A second column is refused: the restrictions dialog appears under its tag and the sheet
        // still holds exactly one additional field.
        contextItem(page, R.id.buttonAddNewField, R.string.menu_add_new_field);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("restrictions_dialog")
                instanceof RestrictionsDialog);
        assertEquals(1, file.getSheetExpense().getAdditionalFields(activity).size());
    }
}
