/*
 * Looks up the remote file's size and time first, then decides whether it should replace the local
 * data file. A network error or a missing remote file ends the call early. Otherwise the size is
 * recorded for progress, and the download runs unless the local file wins.
 */
package com.briratra.model.cloud.yandex;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.history.HistoryService;

import java.io.IOException;

/**
 * Downloads the remote copy into the data file unless local records exist and the local file is
 * newer.
 */
class YandexDiskDownloader extends YandexDiskOperation {

    YandexDiskDownloader(Context context, Completer completer, boolean isSilent) {
        super(context, completer, isSilent);
    }

    @Override
    protected Completer.Status doOperation() {
        RemoteFile remoteFile;
        try {
            remoteFile = getRemoteFile();
        } catch (IOException e) {
            e.printStackTrace();
            return Completer.Status.NetworkError;
        }
        // No remote file means no change to the local file.
        if (remoteFile == null)
            return Completer.Status.RemoteFileNotFound;
        setFileSizeBeforeOperation(remoteFile.size);
        // With no local records the remote copy is always taken, even when the local file is
        // newer, so an empty history never blocks a download.
        if (new HistoryService(context).tryToGetAllRecords().size() != 0
                && isLocalFileNewer(remoteFile.modified))
            return Completer.Status.IsUpToDate;
        // Writes straight into the original data file rather than a temp file.
        return download(getOriginalLocalOStreamProvider(), remoteFile);
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.yandex_disk_sync_process_d;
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
