/*
 * Covers the data-file link on the Expense page and the chooser behind it. The chooser's neutral
 * button adds a file, the positive button renames, the negative button opens the file in another
 * app, and picking a list row switches files. The @Before method starts the app and keeps the link
 * and the data folder. The helpers click a view, idle the looper and return the newest dialog or
 * toast, so each step sees what the previous click produced.
 */
package com.briratra.view.pager.pages.filename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.settings.DataFileSettings;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The data-file link on the Expense page and the dialogs behind it. */
@RunWith(RobolectricTestRunner.class)
public class DataFileSelectDialogBuilderTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity activity;
    private TextView link;
    private File folder;

    @Before
    public void start() {
        AppStart.mountStorage(storage.getRoot());
        activity = AppStart.start().get();
        // This is the folder of the current data file, where new and renamed files are checked.
        folder = AppStart.dataFile().getParentFile();
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof ExpensePage) link = page.getView().findViewById(R.id.textViewOpenDataFile);
    }

    private AlertDialog openChooser() {
        link.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the newest dialog after the click, which is the dialog the button opened, or an
     * earlier one if the button opened none.
     */
    private AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The name dialog's custom view is the EditText itself; the latest toast is returned, so a
     * name accepted without a toast yields the earlier toast's text.
     */
    private static String enter(AlertDialog nameDialog, String name) {
        ((EditText) shadowOf(nameDialog).getView()).setText(name);
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addingADataFileChecksItsName() {
        AlertDialog add = click(openChooser(), AlertDialog.BUTTON_NEUTRAL);
        String wrongExtension = activity.getString(R.string.data_file_wrong_extension);
        assertEquals(wrongExtension, enter(add, "home.xls"));
        // A bare .xlsx with no name before it is rejected in the same way as a wrong extension.
        assertEquals(wrongExtension, enter(add, ".xlsx"));
        // MOFIX.xlsx differs from the existing mofix.xlsx only in case and is still reported as a
        // clash.
        assertEquals(activity.getString(R.string.data_file_name_already_exists), enter(add, "MOFIX.xlsx"));
        String dangerous = activity.getString(R.string.data_file_dangerous_name);
        // Names shaped like mofix plus a date and time, or like a date-time string, are refused.
        assertEquals(dangerous, enter(add, "mofix20240101_120000.xlsx"));
        assertEquals(dangerous, enter(add, "Mon, 01 Jan 2024 10:00:00 +0000.xlsx"));
        assertTrue(add.isShowing());
        // After five rejections the dialog stays open and the folder still holds only the starting
        // file.
        assertEquals(1, folder.list().length);

        // An .xlsm name is accepted: the dialog closes, a non-empty workbook is written and it
        // becomes the current file.
        enter(add, "home.xlsm");
        assertFalse(add.isShowing());
        assertTrue(new File(folder, "home.xlsm").length() > 0);
        assertEquals("home.xlsm", new DataFileSettings(activity).getDataFileName());
        assertEquals("home.xlsm", link.getText().toString());
    }

    @Test
    public void choosingAndRenamingTheDataFile() throws Exception {
        Files.copy(AppStart.dataFile().toPath(), new File(folder, "work.xlsx").toPath());
        AlertDialog chooser = openChooser();
        // The list shows both files, with the current file checked at row 0; row 1 is work.xlsx.
        assertEquals(2, chooser.getListView().getCount());
        assertEquals(0, chooser.getListView().getCheckedItemPosition());
        shadowOf(chooser).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("work.xlsx", new DataFileSettings(activity).getDataFileName());
        assertEquals("work.xlsx", link.getText().toString());

        AlertDialog rename = click(openChooser(), AlertDialog.BUTTON_POSITIVE);
        // The rename box starts out holding the current file name.
        assertEquals("work.xlsx", ((EditText) shadowOf(rename).getView()).getText().toString());
        enter(rename, "office.xlsx");
        assertFalse(rename.isShowing());
        assertFalse(new File(folder, "work.xlsx").exists());
        assertTrue(new File(folder, "office.xlsx").exists());
        assertEquals("office.xlsx", new DataFileSettings(activity).getDataFileName());
    }

    @Test
    public void openingTheFileHandsItToASpreadsheetApp() {
        click(openChooser(), AlertDialog.BUTTON_NEGATIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed out as a content URI from the app's provider, with a read grant.
        assertEquals("content://com.briratra.mofix.provider/mofix/mofix.xlsx", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With checkActivities on, Robolectric fails startActivity when no app resolves the
        // intent, and the chooser then shows the open-failure message.
        shadowOf(AppStart.app()).checkActivities(true); // no spreadsheet app installed
        AlertDialog failure = click(openChooser(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.xlsxOpen_fail_message), shadowOf(failure).getMessage().toString());
    }
}
