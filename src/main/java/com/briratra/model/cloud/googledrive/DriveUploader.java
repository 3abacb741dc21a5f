/*
 * Feeds the local data file to a Drive folder through the shared operation base class.
 * doOperationInFolder first records the local file size, then creates a new remote mofix file when
 * none was found in the folder, or updates the found one. Both paths read from
 * getOriginalLocalIStreamProvider.
 */
package com.briratra.model.cloud.googledrive;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.settings.DataFileManager;

public class DriveUploader extends DriveOperation {

    protected DriveUploader(Context context, Drive driveService, Completer completer, boolean silently) {
        super(context, driveService, completer, silently);
    }

    private Completer.Status createNewMofixFile(File parent) {
        return super.createNewRemoteMofixFile(parent, getOriginalLocalIStreamProvider());
    }

    private long getMofixSize() {
        // A new DataFileManager is built on each call, so the size reflects the file as it is at
        // that moment.
        return new DataFileManager(context).getDataFile().length();
    }

    private Completer.Status updateExisting(File mofix) {
        return super.updateExistingRemoteFile(mofix, getOriginalLocalIStreamProvider());
    }

    @Override
    protected Completer.Status doOperationInFolder(File folder, @Nullable File mofix) {
        // The size is set before either branch runs, so the create and update paths both start
        // with it recorded.
        setFileSizeBeforeOperation(getMofixSize());
        // A null mofix means the folder lookup found no existing file.
        return mofix == null ?
                createNewMofixFile(folder) : updateExisting(mofix);
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.google_drive_sync_process_u;
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_u;
    }

    @Override
    protected void onSuccessExecution(Completer.Status result) {

    }
}
