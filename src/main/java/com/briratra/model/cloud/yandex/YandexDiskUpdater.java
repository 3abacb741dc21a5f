package com.briratra.model.cloud.yandex;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.cloud.Completer;
import com.briratra.model.data.TmpFileManager;
import com.briratra.model.history.HistoryService;
import com.briratra.model.settings.ApplicationInfo;

import java.io.IOException;

/**
 * Silent sync that picks a direction: uploads when there is no remote file or the local file is
 * newer, downloads otherwise (always when there are no local records). Transfers go through the
 * cloud temp file, which replaces the data file only after a complete download.
 */
class YandexDiskUpdater extends YandexDiskUploader {

    private boolean wasUploaded = false;

    YandexDiskUpdater(Context context, Completer completer) {
        super(context, completer, true);
    }

    private Completer.Status download(RemoteFile remoteFile) {
        wasUploaded = false;
        Completer.Status result = download(getTmpOStreamProvider(), remoteFile);
        if (result == Completer.Status.Success)
            TmpFileManager.copyCloudTmpToOriginal(context);
        return result;
    }

    private Completer.Status upload() {
        wasUploaded = true;
        return upload(getTmpIStreamProvider());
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
        if (remoteFile == null)
            return upload();
        if (isDateEqualToLocal(remoteFile.modified))
            return Completer.Status.IsUpToDate;
        if (new HistoryService(context).tryToGetAllRecords().size() == 0)
            return download(remoteFile);
        return isLocalFileNewer(remoteFile.modified) ? upload() : download(remoteFile);
    }

    @Override
    protected int getSuccessMessageId() {
        return wasUploaded ? R.string.cloud_sync_completed_u : R.string.cloud_sync_completed_d;
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) {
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
