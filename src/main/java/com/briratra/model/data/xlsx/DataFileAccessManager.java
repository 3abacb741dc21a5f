/*
 * Opens the shared DataFile and turns to a backup-restore dialog when opening fails. Each public
 * method first checks storage permission and returns null without it. openOrRestore tries a plain
 * open; on null it shows the restore dialog and tries once more. reload goes through
 * openOrRestore, then reloads the file's contents and shows the restore dialog again if that step
 * fails.
 */
package com.briratra.model.data.xlsx;

import android.content.Context;

import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.backup.IBackupCancelListener;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.cloud.ICloudGatewayActivity;
import com.briratra.view.main.PermissionsChecker;

import java.io.IOException;

public class DataFileAccessManager {
    private Context context;

    public DataFileAccessManager(Context context) {
        this.context = context;
    }

    /**
     * Load failures of the caught kinds are logged and become a null result instead of being
     * thrown.
     */
    private DataFile open() {
        FileLogger.logCall();
        if (!PermissionsChecker.canAccessToStorage())
            return null;

        DataFile result = null;
        try {
            result = DataFile.getInstance(context);
        } catch (IOException | NullPointerException | XlsxException e) {
            FileLogger.logMessage(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    private DataFile restoreFromBackupAndOpen(IDataFilePresenter presenter, ICloudGatewayActivity cloudGatewayActivity, final IBackupCancelListener cancelListener) {
        BackupDialogFactory restoreBackupDialogManager = new BackupDialogFactory(context, cloudGatewayActivity);
        // open runs right after the dialog is requested, within this same call.
        restoreBackupDialogManager.showRestoreFromBackupDialog(presenter, cancelListener);
        return open();
    }


    public DataFile openOrRestore(IDataFilePresenter presenter, ICloudGatewayActivity cloudGatewayActivity, final IBackupCancelListener cancelListener) {
        if (!PermissionsChecker.canAccessToStorage())
            return null;

        DataFile result = open();

        FileLogger.logCall();
        if (result == null) {
            FileLogger.logMessage("result==null");
            result = restoreFromBackupAndOpen(presenter, cloudGatewayActivity, cancelListener);
        }
        return result;
    }

   public DataFile reload(IDataFilePresenter presenter, ICloudGatewayActivity cloudGatewayActivity, final IBackupCancelListener cancelListener) {
        if (!PermissionsChecker.canAccessToStorage())
            return null;

        // openOrRestore may return null, in which case it has already offered the restore dialog.
        DataFile dataFile = openOrRestore(presenter, cloudGatewayActivity, cancelListener);
        if (dataFile == null)
            return null;
        try {
            dataFile.reload(context);
            return dataFile;
        } catch (NullPointerException | XlsxException | IOException e) {
            // Any file reopened here is discarded and null is returned, so callers treat a failed
            // reload as having no file.
            restoreFromBackupAndOpen(presenter, cloudGatewayActivity, cancelListener);
            return null;
        }
    }
}
