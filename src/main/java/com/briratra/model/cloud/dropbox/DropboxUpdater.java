/*
 * Synchronises the data file with Dropbox in either direction, and is built with silently set to
 * true. doOperation fetches the latest remote revision and uploads when there is none. Otherwise
 * it picks upload or download by comparing dates and history records. The wasUploaded flag stores
 * the direction chosen. getSuccessMessageId and onSuccessExecution read it afterwards, so it must
 * be set before each transfer starts.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.data.TmpFileManager;
import com.briratra.model.history.HistoryService;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.utils.FileLogger;

public class DropboxUpdater extends DropboxUploader {

    private boolean wasUploaded = false;

    DropboxUpdater(Context context, DbxClientV2 dropboxClient, Completer completer) {
        super(context, dropboxClient, completer, true);
    }

    private Completer.Status download(FileMetadata remoteFile) {
        FileLogger.logCall();
        wasUploaded = false;
        // The file is downloaded into the temporary cloud file, and this method copies it over the
        // original only when the result is Success.
        Completer.Status result = download(getTmpOStreamProvider(), remoteFile);
        if (result == Completer.Status.Success) {
            TmpFileManager.copyCloudTmpToOriginal(context);
        }
        return result;
    }

    private Completer.Status updateExisting(FileMetadata remoteFile) {
        FileLogger.logCall();
        // Equal dates end with IsUpToDate before any transfer. With no history records, the remote
        // copy is downloaded even when the local file is newer.
        if (isDateEqualToLocal(remoteFile.getClientModified()))
            return Completer.Status.IsUpToDate;
        if (new HistoryService(context).tryToGetAllRecords().size() == 0)
            return download(remoteFile);

        if (isLocalFileNewer(remoteFile))
            return upload();
        else
            return download(remoteFile);
    }

    private Completer.Status upload() {
        FileLogger.logCall();
        wasUploaded = true;
        return upload(getTmpIStreamProvider());
    }

    @Override
    protected Completer.Status doOperation() {
        FileMetadata remoteMofixFile = null;
        try {
            remoteMofixFile = getLastRevision();
        } catch (DbxException e) {
            e.printStackTrace();
        }
        if (remoteMofixFile == null)
            return upload();
        else
            return updateExisting(remoteMofixFile);
    }

    @Override
    protected int getSuccessMessageId() {
        return wasUploaded ? R.string.cloud_sync_completed_u : R.string.cloud_sync_completed_d;
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) {
        FileLogger.logCall();
        new TmpFileManager().deleteCloudTmpFile();
        // Only a download changed the local file, so only then is it reloaded. The temporary file
        // above is deleted in both directions.
        if (!wasUploaded){
            reloadFileOnSuccess(status);
        }
    }

    @Override
    protected void showResultMessages(Boolean success) {
        if (ApplicationInfo.needToShowDebugMessages())
            super.showResultMessages(success);
    }
}
