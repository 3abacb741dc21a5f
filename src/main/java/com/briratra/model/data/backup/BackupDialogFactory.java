/*
 * Shows a list of backup files, restores the one the user taps, reloads the view through the
 * presenter and reports the result in a toast. A static lock and a static flag, shared by all
 * instances, allow only one such dialog at a time. The flag is set inside the lock before listing.
 * It is cleared on dismissal, through onDialogWasDestroyed, or when no backups exist. When the
 * cloud activity reports revisions, a neutral button opens its archive dialog. The three public
 * entry points differ only in title, presenter and cancel listener.
 */
package com.briratra.model.data.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.cloud.ICloudRevisionsActivity;
import com.briratra.view.main.PermissionsChecker;
import com.briratra.view.pager.pages.cloud.ArchiveDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupDialogFactory {
    private final Context context;
    private final BackupCreator backupCreator;
    /**
     * Static, so the check-and-set of dialogIsInView is serialised across every instance.
     */
    private static final Object backupMutex = new Object();
    /**
     * Volatile because the dismiss listener and onDialogWasDestroyed write it without holding
     * backupMutex.
     */
    private static volatile boolean dialogIsInView = false;
    private final ICloudRevisionsActivity cloudRevisionsActivity;

    private boolean canRestoreFromBackup(List<File> files) {
        return files.size() > 0;
    }

    /**
     * backupFiles and filenames are parallel arrays, so the tapped item's index selects the file
     * at the same index. Any exception from the restore or the view refresh shows the failure
     * toast. The success toast appears only after both complete.
     */
    private AlertDialog createBackupDialog(final File[] backupFiles,
                                           CharSequence[] filenames,
                                           String title,
                                           final IDataFilePresenter presenter,
                                           IBackupCancelListener backupCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        if (cloudRevisionsActivity != null && cloudRevisionsActivity.areRevisionsAvailable())
            builder.setNeutralButton(R.string.tab_cloud, (dialog, which) -> showArchiveDialog(context, cloudRevisionsActivity));

        // The cancel listener is optional; the button still closes the dialog when the listener is
        // null.
        builder.setNegativeButton(android.R.string.cancel,  (dialog, which) -> { if (backupCancelListener != null) backupCancelListener.onBackupCanceled(); });
        builder.setItems(filenames, (dialog, indexRestoreVariant) -> {
            File backupFile = backupFiles[indexRestoreVariant];
            try {
                backupCreator.restoreFromBackup(backupFile);
                if (presenter != null)
                    presenter.refreshViewWithFileReloading();
                Toast.makeText(context, R.string.imported_from_backup, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, R.string.cannot_import_from_backup, Toast.LENGTH_SHORT).show();
            }

        });
        return builder.create();
    }

    private AlertDialog createDisplayBackupDialog(List<File> backupVariants,
                                                  String title,
                                                  IDataFilePresenter presenter,
                                                  IBackupCancelListener backupCancelListener
    ) {
        // Both arrays come from the same list in the same order, which keeps their indexes
        // aligned.
        final File[] backupFiles = backupVariants.toArray(new File[backupVariants.size()]);
        List<CharSequence> filenames = new ArrayList<>();

        for (File file : backupFiles) {
            filenames.add(file.getName());
        }

        return createBackupDialog(backupFiles,
                filenames.toArray(new CharSequence[filenames.size()]),
                title, presenter, backupCancelListener);
    }

    private void displayBackupDialog(List<File> backupVariants,
                                     String title,
                                     IDataFilePresenter presenter,
                                     IBackupCancelListener backupCancelListener) {
        AlertDialog dialog = createDisplayBackupDialog(backupVariants, title, presenter, backupCancelListener);
        // Any dismissal, whether by cancel, an item choice or back, clears the flag so the next
        // request can open a dialog.
        dialog.setOnDismissListener(dialogInterface -> dialogIsInView = false);
        dialog.show();
    }

    private void informThatNoBackupsFound() {
        String storagePath = backupCreator.getStoragePath();
        String message = context.getResources().getString(R.string.cannot_find_backup_files) + " " + storagePath;
        Toast.makeText(context,
                message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the shared flag directly, without a dismiss callback.
     */
    public static void onDialogWasDestroyed() {
        dialogIsInView = false;
    }

    /**
     * The archive dialog is shown inside the callback passed to getRevisions. A BadTokenException,
     * thrown when the window can no longer host a dialog, is only printed.
     */
    private void showArchiveDialog(Context context, final ICloudRevisionsActivity cloudRevisionsActivity) {
        if (cloudRevisionsActivity == null)
            return;

        cloudRevisionsActivity.getRevisions(revisions -> {
            try {
                ArchiveDialog.createArchiveDialogAsAlertDialog(context, cloudRevisionsActivity, revisions).show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        });
    }

    private void showRestoreFromBackupDialog(String title, IDataFilePresenter presenter, IBackupCancelListener backupCancelListener) {
        synchronized (backupMutex) {
            // Without storage access the method returns at once and leaves the flag unchanged.
            if (!PermissionsChecker.canAccessToStorage())
                return;

            FileLogger.logCall();

            // A second request while a dialog is open is logged and ignored.
            if (dialogIsInView) {
                FileLogger.logMessage("dialogIsInView is true");
                return;
            }

            // The flag is set before checking for backups. When none exist the flag is cleared
            // and only a toast is shown.
            dialogIsInView = true;
            List<File> backupFiles = backupCreator.getAvailableBackupFiles();
            if (canRestoreFromBackup(backupFiles)) {
                FileLogger.logMessage("displayBackupDialog");
                displayBackupDialog(backupFiles, title, presenter, backupCancelListener);
            } else {
                dialogIsInView = false;
                informThatNoBackupsFound();
            }
        }
    }

    public void showRestoreFromBackupDialog(IDataFilePresenter presenter) {
        String title = context.getString(R.string.choose_backup);
        showRestoreFromBackupDialog(title, presenter, null);
    }

    public void showRestoreFromBackupDialog(IDataFilePresenter presenter, IBackupCancelListener backupCancelListener) {
        String title = context.getString(R.string.choose_backup);
        showRestoreFromBackupDialog(title, presenter, backupCancelListener);
    }

    /**
     * Passes no presenter, so a restore from settings reloads no view, and passes no cancel
     * listener.
     */
    public void showRestoreFromBackupDialogInSettings() {
        String title = context.getString(R.string.choose_backup_in_settings);
        showRestoreFromBackupDialog(title, null, null);
    }

    public BackupDialogFactory(Context context, ICloudRevisionsActivity cloudRevisionsActivity) {
        super();
        this.context = context;
        this.cloudRevisionsActivity = cloudRevisionsActivity;
        // Each factory builds its own BackupCreator from the same context.
        backupCreator = new BackupCreator(context);
    }
}
