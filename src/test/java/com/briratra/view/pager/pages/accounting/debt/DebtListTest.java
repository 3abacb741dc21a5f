/*
 * Tests the debt list on the Debt tab and its action dialog. Each test starts with one borrowed
 * and one lent debt saved before the activity opens. Opening a list row shows the "debt_action"
 * dialog, whose buttons repay, postpone or delete. Results are checked by reloading the debt
 * sheet.
 */
package com.briratra.view.pager.pages.accounting.debt;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

/** The debt list on the Debt tab and its action dialog (repay, postpone, delete). */
@RunWith(RobolectricTestRunner.class)
public class DebtListTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity activity;

    /**
     * The app is started once to open the data file, the two debts are written and saved, and the
     * app is started again to get an activity showing them. Navigation item 3 is the Debt tab.
     */
    @Before
    public void lendAndBorrowShownInTheList() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        DataFile file = DataFile.getInstance(AppStart.app());
        // A 50 borrowed from "Bank" and a 100 lent to "Anna", both from Cash, with today's dates.
        file.addDebt(DebtType.IBorrowed, "50", Calendar.getInstance(), Calendar.getInstance(), "Bank", null, "Cash");
        file.addDebt(DebtType.ILent, "100", Calendar.getInstance(), Calendar.getInstance(), "Anna", null, "Cash");
        file.saveAndUpdate(AppStart.app());
        activity = AppStart.start().get();
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each list is expected to hold exactly one debt; tapping row 0 opens the dialog fragment
     * tagged "debt_action", whose dialog is returned.
     */
    private Dialog openDebt(int listId) {
        ListView list = activity.findViewById(listId);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("debt_action")).getDialog();
    }

    /**
     * Reloads the workbook so the returned debts are the saved ones.
     */
    private static List<Debt> saved() throws Exception {
        DataFile.reloadDataFile(AppStart.app());
        return DataFile.getInstance(AppStart.app()).getDebtSheet().getAllRecords();
    }

    @Test
    public void repayPartThenAllOfALentDebt() throws Exception {
        // Repaying 30 of the 100 lent leaves 70 and keeps the debt open as ILent.
        Dialog dialog = openDebt(R.id.listViewILent);
        ((EditText) dialog.findViewById(R.id.editTextSum)).setText("30");
        dialog.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        Debt anna = saved().get(0);
        assertEquals(DebtType.ILent, anna.getDebtType());
        assertEquals(70, anna.getSumValue(), 0.001);
        // The repaid part comes back as income.
        int profits = DataFile.getInstance(AppStart.app()).getRecords(FlowType.Profit).size();

        dialog = openDebt(R.id.listViewILent);
        // The dialog offers the rest of the debt.
        assertEquals(70, Double.parseDouble(((EditText) dialog.findViewById(R.id.editTextSum)).getText().toString()), 0.001);
        dialog.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        // Full repayment turns the debt's type to Paid.
        assertEquals(DebtType.Paid, saved().get(0).getDebtType());
        assertEquals(profits + 1, DataFile.getInstance(AppStart.app()).getRecords(FlowType.Profit).size());
    }

    @Test
    public void postponeThenDeleteABorrowedDebt() throws Exception {
        // Postpone opens a date picker; its confirmed date becomes the debt's payment date.
        openDebt(R.id.listViewIBorrowed).findViewById(R.id.buttonPostpone).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, Calendar.MARCH, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // %tF prints the date as year-month-day, so the picked day reads "2031-03-09".
        assertEquals("2031-03-09", String.format("%tF", saved().get(1).getPaymentDate()));

        // After deleting the borrowed debt only Anna's remains.
        openDebt(R.id.listViewIBorrowed).findViewById(R.id.buttonDelete).performClick();
        ShadowLooper.idleMainLooper();
        List<Debt> debts = saved();
        assertEquals(1, debts.size());
        assertEquals("Anna", debts.get(0).getSubject());
    }
}
