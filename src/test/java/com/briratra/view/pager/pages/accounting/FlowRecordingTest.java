/*
 * Records an expense, an income and a transfer through their pages and reads them back from the
 * reloaded workbook. Each check confirms the record went to its own sheet with the typed values.
 * It also checks the defaults the form fills in and the warnings that block a save. A blocked save
 * must show a toast and write nothing.
 */
package com.briratra.view.pager.pages.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.view.pager.pages.accounting.flow.ProfitPage;
import com.briratra.view.pager.pages.accounting.transfer.TransferPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Recording an expense, an income and a transfer into the workbook. */
@RunWith(RobolectricTestRunner.class)
public class FlowRecordingTest extends PagesTestBase {

    @Test
    public void expenseGoesToExpensesSheet() throws Exception {
        // Through the helper: category Transport, sum 12.5, description "taxi", account left at
        // its default of Cash.
        ExpensePage page = recordTaxi();

        List<AccountingRecord> records = records(FlowType.Expense);
        assertEquals(1, records.size());
        FlowRecord record = (FlowRecord) records.get(0);
        assertEquals(12.5, record.getSumValue(), 0.001);
        assertEquals("taxi", record.getDescription());
        assertEquals("Transport", record.getCategory().getName());
        assertEquals("Cash", record.getAccount());
        // A successful save empties the sum field, so the next entry starts blank.
        assertEquals("", text(page, R.id.edit_sum));

        // A description alone is not enough; saving without a sum shows the amount warning and the
        // sheet still holds one record.
        type(page, R.id.edit_descr, "no amount");
        save();
        assertEquals(activity.getString(R.string.save_warning_enter_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(1, records(FlowType.Expense).size());
    }

    @Test
    public void sumKeepsTwoDecimals() {
        // The sum field limits input to two decimals: appending "9" to "7.25" would give "7.259",
        // so the edit is dropped and the text stays "7.25".
        EditText sum = page(R.string.tab_expense, ExpensePage.class).getView().findViewById(R.id.edit_sum);
        sum.setText("7.25");
        sum.getText().append("9");
        assertEquals("7.25", sum.getText().toString());
    }

    @Test
    public void incomeGoesToIncomesSheet() throws Exception {
        // No category is chosen, so the record carries the page's default profit category,
        // "Salary".
        ProfitPage page = page(R.string.tab_profit, ProfitPage.class);
        type(page, R.id.edit_sum, "1000");
        type(page, R.id.edit_descr, "march");
        save();

        List<AccountingRecord> records = records(FlowType.Profit);
        assertEquals(1, records.size());
        FlowRecord record = (FlowRecord) records.get(0);
        assertEquals(1000, record.getSumValue(), 0.001);
        assertEquals("Salary", record.getCategory().getName());
        assertEquals("march", record.getDescription());
        // The income must not leak into the expense sheet.
        assertTrue(records(FlowType.Expense).isEmpty());
    }

    @Test
    public void transferGoesToTransfersSheet() throws Exception {
        // A second account is saved to the file first, so the transfer page can offer "Bank" as a
        // destination.
        DataFile.getInstance(activity).addAccount("Bank", 0);
        DataFile.getInstance(activity).saveAndUpdate(activity);
        TransferPage page = page(R.string.tab_transfer, TransferPage.class);
        type(page, R.id.edit_sum, "40");
        save();
        // Before a destination is chosen the save is refused with this warning and no transfer is
        // written.
        assertEquals(activity.getString(R.string.save_warning_3), ShadowToast.getTextOfLatestToast());
        assertTrue(records(FlowType.Transfer).isEmpty());

        // Choosing Bank as destination makes the save go through, with Cash, the default, as the
        // source.
        click(page, R.id.buttonChangeDstAccount);
        choose("Bank");
        save();
        List<AccountingRecord> records = records(FlowType.Transfer);
        assertEquals(1, records.size());
        TransferRecord record = (TransferRecord) records.get(0);
        assertEquals(40, record.getSumValue(), 0.001);
        assertEquals("Cash", record.getSrcAccount());
        assertEquals("Bank", record.getDstAccount());
    }
}
