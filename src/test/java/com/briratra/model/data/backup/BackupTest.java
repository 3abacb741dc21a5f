/*
 * Checks the backup and restore of the data file in a Robolectric-started MainActivity, over a
 * temporary storage root that @Before mounts for every test. Saving an expense must leave exactly
 * one backup, named mofix plus eight digits, an underscore and six digits, that holds the file's
 * prior bytes. restartWithCorruptDataFile copies the data file to a given backup name, overwrites
 * the original with non-workbook bytes and starts the app again so that it shows the choose-backup
 * dialog. The two restore tests then answer that dialog.
 */
package com.briratra.model.data.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void mount() {
        AppStart.mountStorage(storage.getRoot());
    }

    @Test
    public void savingAnExpenseBacksUpThePreviousFile() throws Exception {
        MainActivity activity = AppStart.start().get();
        // The bytes from before the save, which must reappear in the backup.
        byte[] before = Files.readAllBytes(AppStart.dataFile().toPath());
        // Every attached ExpensePage gets a sum, and its save item is passed straight to
        // onOptionsItemSelected rather than through a real menu.
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof ExpensePage) {
                ((EditText) page.getView().findViewById(R.id.edit_sum)).setText("12");
                page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
            }
        // Runs queued main-thread work so the save and the backup finish before the folder is
        // listed.
        ShadowLooper.idleMainLooper();
        File[] backups = AppStart.dataFile().getParentFile().listFiles(
                (dir, name) -> name.matches("mofix\\d{8}_\\d{6}\\.xlsx"));
        assertEquals(1, backups.length);
        assertArrayEquals(before, Files.readAllBytes(backups[0].toPath()));
        // The data file itself must have changed, which shows the backup holds the state from
        // before the save.
        assertFalse(Arrays.equals(before, Files.readAllBytes(AppStart.dataFile().toPath())));
    }

    /** Backs the data file up, corrupts it and starts again: the app offers the backup. */
    private AlertDialog restartWithCorruptDataFile(File backup) throws Exception {
        // The first start creates the data file in the mounted storage, so that it can be copied.
        AppStart.start();
        Files.copy(AppStart.dataFile().toPath(), backup.toPath());
        // Plain text, so the next start cannot read the file as a workbook.
        Files.write(AppStart.dataFile().toPath(), "not a workbook".getBytes());

        AppStart.mountStorage(storage.getRoot());
        MainActivity activity = AppStart.start().get();
        AlertDialog restore = null;
        // Keeps the last shown AlertDialog titled with choose_backup. If none matches, restore
        // stays null and the next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && activity.getString(R.string.choose_backup)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                restore = (AlertDialog) dialog;
        // Only the one backup written above should be offered.
        assertEquals(1, restore.getListView().getCount());
        return restore;
    }

    @Test
    public void aCorruptDataFileIsRestoredFromABackup() throws Exception {
        // A name in the backup naming form, and the only such file in the folder.
        File backup = new File(AppStart.dataFile().getParentFile(), "mofix20240101_120000.xlsx");
        shadowOf(restartWithCorruptDataFile(backup)).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // Picking the item must copy the backup over the data file, and the reloaded data must
        // contain Cash, which shows the restored workbook is readable.
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(AppStart.dataFile().toPath()));
        assertTrue(DataFile.getInstance(AppStart.app()).getAccountNames().contains("Cash"));
    }

    @Test
    public void aBackupThatCannotBeCopiedIsNotReportedAsImported() throws Exception {
        File backup = new File(AppStart.dataFile().getParentFile(), "mofix20240101_120000.xlsx");
        AlertDialog restore = restartWithCorruptDataFile(backup);
        // Deleting the backup after the dialog has listed it makes the copy fail when the user
        // picks it.
        assertTrue(backup.delete()); // gone before the user picks it
        shadowOf(restore).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // The failure must surface as the cannot_import_from_backup toast instead of being
        // reported as an import.
        assertEquals(AppStart.app().getString(R.string.cannot_import_from_backup), ShadowToast.getTextOfLatestToast());
    }
}
