/*
 * Downloads the data file from the Drive sync folder over the original local file, then reloads it
 * on success. When history records exist and the local file is newer, it skips the download.
 */
package com.briratra.model.cloud.googledrive;

import android.content.Context;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.history.HistoryService;

public class DriveDownloader extends DriveOperation {

    protected DriveDownloader(Context context, Drive driveService, Completer completer, boolean silently) {
        super(context, driveService, completer, silently);
    }

    @Override
    protected Completer.Status doOperationInFolder(File syncFolder, File mofixFile) {
        // When no matching remote file exists, the result is RemoteFileNotFound and the local file
        // is not touched.
        if (mofixFile == null)
            return Completer.Status.RemoteFileNotFound;

        setFileSizeBeforeOperation(mofixFile.getSize());
        // With history records present, a newer local file is kept and IsUpToDate is returned.
        // With no records, the remote copy is always downloaded.
        if (new HistoryService(context).tryToGetAllRecords().size() != 0){
            if (isLocalFileNewer(mofixFile))
                return Completer.Status.IsUpToDate;
        }
        return downloadRemoteFile(mofixFile, getOriginalLocalOStreamProvider());
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.google_drive_sync_process_d;
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_d;
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) {
        reloadFileOnSuccess(status);
    }
}
