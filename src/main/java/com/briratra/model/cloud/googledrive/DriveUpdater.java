/*
 * Keeps the Drive copy and the local data file in step in one operation built with silently set to
 * true. When the folder holds no data file, it creates one; otherwise it leaves both sides alone,
 * downloads or uploads by comparing dates and history records. The wasUploaded flag stores the
 * direction taken. getSuccessMessageId and onSuccessExecution run afterwards and use it to pick
 * the matching message and to reload only after a download.
 */
package com.briratra.model.cloud.googledrive;

import android.content.Context;

import com.google.api.services.drive.Drive;
import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.data.TmpFileManager;
import com.briratra.model.history.HistoryService;
import com.briratra.model.settings.ApplicationInfo;

public class DriveUpdater extends DriveOperation {

    private boolean wasUploaded = false;

    protected DriveUpdater(Context context, Drive driveService, Completer completer) {
        super(context, driveService, completer, true);
    }

    private Completer.Status createNewMofixFile(com.google.api.services.drive.model.File syncFolder){
        wasUploaded = true;
        // A new remote file is created from the original local file, and its parent is the sync
        // folder.
        return super.createNewRemoteMofixFile(syncFolder, getOriginalLocalIStreamProvider());
    }

    private Completer.Status downloadToLocal(com.google.api.services.drive.model.File mofixFile){
        wasUploaded = false;
        // The file is downloaded to the temporary cloud file, and this method copies it over the
        // original only when the result is Success.
        Completer.Status result = super.downloadRemoteFile(mofixFile, getTmpOStreamProvider());
        if (result == Completer.Status.Success){
            TmpFileManager.copyCloudTmpToOriginal(context);
        }
        return result;
    }

    private Completer.Status updateExisting(com.google.api.services.drive.model.File remoteFile){
        // Equal dates stop at IsUpToDate. With no history records, the remote file is downloaded
        // whatever the dates. Otherwise the newer side replaces the other.
        if (isDateEqualToLocal(remoteFile.getModifiedTime().getValue()))
            return Completer.Status.IsUpToDate;
        if (new HistoryService(context).tryToGetAllRecords().size() == 0)
            return downloadToLocal(remoteFile);

        if (isLocalFileNewer(remoteFile)){
            return uploadRemote(remoteFile);
        } else {
            return downloadToLocal(remoteFile);
        }
    }

    private Completer.Status uploadRemote(com.google.api.services.drive.model.File remoteFile){
        wasUploaded = true;
        // Replaces the content of the existing remote file from the temporary local stream, so its
        // Drive id stays the same.
        return super.updateExistingRemoteFile(remoteFile, getTmpIStreamProvider());
    }

    @Override
    protected Completer.Status doOperationInFolder(com.google.api.services.drive.model.File syncFolder, com.google.api.services.drive.model.File mofixFile) {
        if (mofixFile == null)
            return createNewMofixFile(syncFolder);
        else
            return updateExisting(mofixFile);
    }

    @Override
    protected int getDialogMessageId() {
        return 0;
    }

    @Override
    protected int getSuccessMessageId() {
        return wasUploaded ? R.string.cloud_sync_completed_u : R.string.cloud_sync_completed_d;
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) {
        // The temporary cloud file is deleted after every success, whichever direction ran.
        new TmpFileManager().deleteCloudTmpFile();
        if (!wasUploaded)
            reloadFileOnSuccess(status);
    }

    @Override
    protected void showResultMessages(Boolean success) {
        if (ApplicationInfo.needToShowDebugMessages())
            super.showResultMessages(success);
    }
}
