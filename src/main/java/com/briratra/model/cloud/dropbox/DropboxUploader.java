/*
 * Uploads the local data file to Dropbox, overwriting the remote copy. It also serves as the base
 * of DropboxUpdater, which reuses upload with other stream providers.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.briratra.R;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.Completer;
import com.briratra.model.settings.DataFileManager;

import java.io.InputStream;
import java.util.Date;

class DropboxUploader extends DropboxOperation {

    DropboxUploader(Context context, DbxClientV2 dropboxClient, Completer completer, boolean silently) {
        super(context, dropboxClient, completer, silently);
    }

    @Override
    protected void cancelOperationDetails() { }

    @Override
    protected Completer.Status doOperation() {
        return upload(getOriginalLocalIStreamProvider());
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.dropbox_sync_process_u;
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_u;
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) { }

    /**
     * The result comes from a single overwrite upload. An empty local stream gives
     * LocalFileOperationError before any network call. Any exception, including one from opening
     * or closing the stream, gives UnknownError.
     */
    protected Completer.Status upload(CloudAsyncOperation.LocalIStreamProvider streamProvider) {
        long localSize = streamProvider.getStreamSize();
        if (localSize == 0)
            return Completer.Status.LocalFileOperationError;

        try (InputStream localIS = streamProvider.getLocalStream()) {
            setFileSizeBeforeOperation(localSize);

            String remotePath = "/" + getRemoteFileName();
            // The client-modified date sent is the local file's own timestamp, so both sides start
            // with the same date.
            FileMetadata fileMetadata = dbxClient.files()
                    .uploadBuilder(remotePath)
                    .withMode(WriteMode.OVERWRITE)
                    .withClientModified(new Date(streamProvider.getFile().lastModified()))
                    .uploadAndFinish(localIS);
            // If Dropbox records a different client-modified time, the app's data file takes that
            // value. For example, a reported 1000 ms against a local 1500 ms sets the data file to
            // 1000 ms. The file changed comes from DataFileManager, not from the stream provider.
            if (fileMetadata.getClientModified().getTime() != streamProvider.getFile().lastModified()){
                new DataFileManager(context).getDataFile().setLastModified(fileMetadata.getClientModified().getTime());
            }
            return Completer.Status.Success;
        } catch (Exception e) {
            return Completer.Status.UnknownError;
        }
    }
}
