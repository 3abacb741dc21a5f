/*
 * Tests the History tab on a seeded workbook: it steps through periods, filters by text and checks
 * the gated filters and record actions. The setup saves four records and opens the tab in Year
 * view. The totals line reads "income, expense, balance label balance". Account and category
 * filters and record actions show pro-only messages, and the record actions delete nothing.
 */
package com.briratra.view.pager.pages.accounting.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;

/** On the History tab: browse periods, filter, and the record actions' licence gate. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity activity;
    private int year;

    /**
     * Months are zero-based, so 0 is January; noon keeps each date well inside its day.
     */
    private static Calendar date(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day, 12, 0);
        return date;
    }

    /** This year: bread 100 in January, bus 40 and salary 500 in February; last June: old 7. */
    @Before
    public void seedRecordsAndOpenHistory() throws Exception {
        // The first start opens the data file for seeding; the second start gets an activity that
        // loads the saved records.
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        year = Calendar.getInstance().get(Calendar.YEAR);
        DataFile file = DataFile.getInstance(AppStart.app());
        // The first expense category stands in for food; the first profit category is used for the
        // salary.
        Category food = file.getExpenseCats().get(0);
        file.addExpense(date(year, 0, 15), "100", food, "bread", "Cash", new ArrayList<>());
        file.addExpense(date(year, 1, 15), "40", food, "bus", "Cash", new ArrayList<>());
        file.addProfit(date(year, 1, 20), "500", file.getProfitCats().get(0), "pay", "Cash", new ArrayList<>());
        file.addExpense(date(year - 1, 5, 15), "7", food, "old", "Cash", new ArrayList<>());
        file.saveAndUpdate(AppStart.app());
        activity = AppStart.start().get();
        // Navigation item 4 is the History tab.
        activity.getSupportActionBar().setSelectedNavigationItem(4);
        ShadowLooper.idleMainLooper();
        ((Spinner) activity.findViewById(R.id.history_period)).setSelection(3); // Year
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.history_list);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The totals line is income, expense and balance separated as ", " with the balance label
     * before the balance.
     */
    private void assertTotal(String income, String expense, String balance) {
        assertEquals(income + ", " + expense + ", " + activity.getString(R.string.total_balance) + " " + balance,
                ((TextView) activity.findViewById(R.id.history_total)).getText().toString());
    }

    @Test
    public void yearShowsMonthsWithStatisticsAndMonthsStepWithPrevNext() {
        // This year has records only in January and February. Income 500, expense 100 + 40 = 140,
        // balance 500 − 140 = 360.
        assertEquals(2, list().getAdapter().getItemCount()); // January and February
        assertTotal("500.00", "140.00", "360.00");
        // Previous shows last year, where only June has a record; next comes back.
        click(R.id.history_button_prev);
        assertEquals(1, list().getAdapter().getItemCount()); // last June
        click(R.id.history_button_next);

        // Tapping January drills into that month, which holds one record (bread). Next moves to
        // February: bus and salary, 500 − 40 = 460.
        list().findViewHolderForAdapterPosition(0).itemView.performClick(); // January
        ShadowLooper.idleMainLooper();
        assertEquals(1, list().getAdapter().getItemCount());
        click(R.id.history_button_next);
        assertEquals(2, list().getAdapter().getItemCount());
        assertTotal("500.00", "40.00", "460.00");
    }

    @Test
    public void textFilterAndGatedAccountAndCategoryFilters() {
        EditText filter = activity.findViewById(R.id.history_filter_text);
        // "bus" keeps only the bus expense.
        filter.setText("bus");
        assertEquals(1, list().getAdapter().getItemCount());
        // A leading minus excludes matches: bread and salary remain, 500 − 100 = 400.
        filter.setText("-bus");
        ShadowLooper.idleMainLooper();
        assertEquals(2, list().getAdapter().getItemCount());
        assertTotal("500.00", "100.00", "400.00");

        String onlyInPro = activity.getString(R.string.only_in_pro_message);
        // Picking any account in the account filter dialog shows the pro-only message.
        click(R.id.history_button_accounts);
        ListView accounts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        accounts.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(onlyInPro, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Picking a category in the expense list does the same.
        click(R.id.history_button_categories);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.expandableListExpense))
                .performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(onlyInPro, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void recordActionsShowTheEditRestrictionInTheFreeVersion() throws Exception {
        // February is opened and its first record tapped to bring up the record's action list.
        list().findViewHolderForAdapterPosition(1).itemView.performClick(); // February
        ShadowLooper.idleMainLooper();
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Clears earlier launches so the null check below sees only activities started by the
        // actions.
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, actions.getListView().getAdapter().getCount()); // delete, copy, edit
        // Each of the three actions is refused with the pro-version message.
        for (int i = 0; i < 3; i++) {
            actions.getListView().performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(R.string.pro_version_message),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        DataFile.reloadDataFile(AppStart.app());
        // Bread, bus and last year's old expense are all still saved.
        assertEquals(3, DataFile.getInstance(AppStart.app()).getRecords(FlowType.Expense).size()); // none deleted
    }
}
