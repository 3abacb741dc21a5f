/*
 * Downloads the latest Dropbox revision of the remote file into the original local file and
 * reloads that file on success, unless local history exists and the local copy is newer.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.history.HistoryService;

public class DropboxDownloader extends DropboxOperation {
    DropboxDownloader(Context context, DbxClientV2 dbxClient, Completer completer, boolean noNotifications) {
        super(context, dbxClient, completer, noNotifications);
    }

    @Override
    protected void cancelOperationDetails() {
    }

    @Override
    protected Completer.Status doOperation() {
        // A DbxException while listing revisions is printed and reported as RemoteFileNotFound,
        // the same as an empty revision list.
        FileMetadata result = null;
        try {
            result = getLastRevision();
        } catch (DbxException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return Completer.Status.RemoteFileNotFound;
        }
        setFileSizeBeforeOperation(result.getSize());
        HistoryService historyService = new HistoryService(context);
        // With no history records the timestamp check is skipped, so an empty local history always
        // leads to a download attempt.
        if (historyService.tryToGetAllRecords().size() != 0) {
            if (isLocalFileNewer(result)) {
                return Completer.Status.IsUpToDate;
            }
        }
        return download(getOriginalLocalOStreamProvider(), result);
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.dropbox_sync_process_d;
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
