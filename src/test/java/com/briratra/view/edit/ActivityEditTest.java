/*
 * Starts ActivityEdit from the intent that EditorLauncher.editRecord produces, then types a sum
 * and presses the save menu item. Each check re-reads the stored records from storage. The tests
 * cover five cases: an empty sum is refused, Edit overwrites the row in place and reports its
 * index, and EditAndCopy appends a second row. A typed sum survives a stop and restart, and a
 * transfer whose target equals its source account is refused.
 */
package com.briratra.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** ActivityEdit, started as EditorLauncher starts it, overwrites or copies a record. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity main;

    /**
     * Gives each test an empty storage folder and a started MainActivity, which the editor helpers
     * use as the launching activity. It returns the data file singleton so the test can add
     * records before opening the editor.
     */
    private DataFile startWithData() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        main = AppStart.start().get();
        return DataFile.getInstance(AppStart.app());
    }

    /**
     * Reloads the data file before reading, so the check sees what was written to storage rather
     * than objects still held in memory.
     */
    private static List<AccountingRecord> saved(FlowType type) throws Exception {
        DataFile.reloadDataFile(AppStart.app());
        return DataFile.getInstance(AppStart.app()).getRecords(type);
    }

    /**
     * Opens the editor the way the app does: it takes the for-result intent that EditorLauncher
     * starts from main and builds ActivityEdit from it. The controller is returned so tests can
     * drive lifecycle steps.
     */
    private ActivityController<ActivityEdit> editorController(AccountingRecord record, EditorLauncher.EditMode mode) {
        shadowOf(main).clearNextStartedActivities();
        EditorLauncher.editRecord(main, record, mode);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityEdit.class, intent).setup();
    }

    private ActivityEdit editor(AccountingRecord record, EditorLauncher.EditMode mode) {
        return editorController(record, mode).get();
    }

    /**
     * Types the sum, presses save, and idles the main looper so the save and any warning toast
     * have run before the caller asserts.
     */
    private static void save(ActivityEdit editor, String sum) {
        ((EditText) editor.findViewById(R.id.edit_sum)).setText(sum);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editOverwritesTheRowAndCopyAppendsOne() throws Exception {
        DataFile file = startWithData();
        // Seeds one expense of 100 in the first expense category from the Cash account, then saves
        // it so it can be read back as a stored record.
        file.addExpense(Calendar.getInstance(), "100", file.getExpenseCats().get(0), "bread", "Cash", new ArrayList<>());
        file.saveAndUpdate(AppStart.app());
        AccountingRecord bread = saved(FlowType.Expense).get(0);

        ActivityEdit editor = editor(bread, EditorLauncher.EditMode.Edit);
        save(editor, ""); // an empty sum is refused
        assertEquals(editor.getString(R.string.save_warning_enter_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit_descr)).setText("milk");
        save(editor, "75");
        // A successful save finishes the editor with RESULT_OK.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result intent carries the edited record's row index under "row"; -1 here would mean
        // the extra is missing.
        assertEquals(bread.getRecordIndex(), shadowOf(editor).getResultIntent().getIntExtra("row", -1));
        List<AccountingRecord> expenses = saved(FlowType.Expense);
        assertEquals(1, expenses.size()); // overwritten in place
        assertEquals(75, expenses.get(0).getSumValue(), 0.001);
        assertEquals("milk", expenses.get(0).getDescription());

        // A copy of the 75 record is saved with a sum of 20, while the 75 row stays. The two rows
        // therefore sum to 95, and checking that total does not depend on which row comes first.
        save(editor(expenses.get(0), EditorLauncher.EditMode.EditAndCopy), "20");
        expenses = saved(FlowType.Expense);
        assertEquals(2, expenses.size());
        assertEquals(95, expenses.get(0).getSumValue() + expenses.get(1).getSumValue(), 0.001);
    }

    @Test
    public void typedSumSurvivesLeavingTheEditorBriefly() throws Exception {
        DataFile file = startWithData();
        file.addExpense(Calendar.getInstance(), "100", file.getExpenseCats().get(0), "bread", "Cash", new ArrayList<>());
        file.saveAndUpdate(AppStart.app());
        ActivityController<ActivityEdit> controller = editorController(saved(FlowType.Expense).get(0), EditorLauncher.EditMode.Edit);
        EditText sum = controller.get().findViewById(R.id.edit_sum);
        sum.setText("75");
        controller.pause().stop().restart().start().resume(); // the screen turned off and on
        assertEquals("75", sum.getText().toString());
    }

    @Test
    public void transferToItsOwnSourceAccountIsRefused() throws Exception {
        DataFile file = startWithData();
        // A second account is added so the transfer can run from Cash to Card.
        file.addAccount("Card", 0);
        file.addTransfer(Calendar.getInstance(), "30", "Cash", "Card", "atm", new ArrayList<>());
        file.saveAndUpdate(AppStart.app());

        ActivityEdit editor = editor(saved(FlowType.Transfer).get(0), EditorLauncher.EditMode.Edit);
        // Opens the account picker for the target account; the item at position 0 is Cash, the
        // same account as the source.
        editor.findViewById(R.id.buttonChangeDstAccount).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0); // Cash
        save(editor, "30");
        // Only the warning toast appears, and the stored target below is still Card, so the
        // refused save wrote nothing.
        assertEquals(editor.getString(R.string.save_warning_3), ShadowToast.getTextOfLatestToast());
        assertEquals("Card", ((TransferRecord) saved(FlowType.Transfer).get(0)).getDstAccount());
    }
}
