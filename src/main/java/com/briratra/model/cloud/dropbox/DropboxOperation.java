/*
 * Base for Dropbox file operations. It holds the client and shares two steps: finding the newest
 * revision of the remote file, and downloading a given revision into a local stream with progress.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.model.cloud.Completer;
import com.briratra.model.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class DropboxOperation extends CloudAsyncOperationWithNotifications {
    DbxClientV2 dbxClient;

    DropboxOperation(
            Context context,
            DbxClientV2 dbxClient,
            Completer completer,
            boolean noNotifications) {
        super(context, completer, noNotifications);
        this.dbxClient = dbxClient;
    }

    protected Completer.Status download(CloudAsyncOperation.LocalOStreamProvider localStreamProvider, FileMetadata result) {
        // A zero-byte remote revision is refused before any network call and reported as a remote
        // error.
        if (result.getSize() == 0) {
            return Completer.Status.RemoteFileOperationError;
        }
        FileMetadata fileMetadata;
        try {
            // The whole file is buffered in memory first, then copied to the local stream with
            // progress reporting.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            fileMetadata = dbxClient.files().download(result.getPathLower(), result.getRev()).download(stream);
            stream.close();
            ByteArrayInputStream downloadedStream = new ByteArrayInputStream(stream.toByteArray());
            try {
                copyStreamWithProgressAndClose(downloadedStream,
                        localStreamProvider.getLocalStream());
                // The local file's modified time is set to the revision's client-modified time, so
                // later isLocalFileNewer checks compare the same kind of timestamp.
                localStreamProvider.getFile().setLastModified(fileMetadata.getClientModified().getTime());
            } catch (IOException ioExc) {
                ioExc.printStackTrace();
                StreamUtils.close(downloadedStream);
                return Completer.Status.LocalFileOperationError;
            }

            return Completer.Status.Success;
        } catch (Exception e) {
            return Completer.Status.UnknownError;
        }
    }

    FileMetadata getLastRevision() throws DbxException {
        // The remote path is the file name under the Dropbox root. The first listed entry is
        // treated as the latest revision, and an empty list gives null.
        ListRevisionsResult listRevisions = dbxClient.files().listRevisions("/" + getRemoteFileName());
        if (listRevisions.getEntries().size() < 1) {
            return null;
        }
        return listRevisions.getEntries().get(0);
    }

    protected boolean isLocalFileNewer(FileMetadata remoteFileMetadata) {
        return isLocalFileNewer(remoteFileMetadata.getClientModified());
    }
}
