/*
 * Downloads a chosen revision into a separate file in the app folder instead of the original file,
 * then passes that file's path to a listener. It reuses DropboxRevisionDownloader's revision
 * lookup and swaps only the output provider. Because it overrides onSuccessExecution, the original
 * file is not reloaded, and no completer is passed to the base class.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.model.data.xlsx.MofixStringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class DropboxRevisionViewer extends DropboxRevisionDownloader {
    private final IRevisionDownloadListener downloadListener;
    /**
     * Set when the download opens its output stream, and read in onSuccessExecution.
     */
    private String resultPath;

    DropboxRevisionViewer(Context context, DbxClientV2 dbxClient, Date revisionDate, IRevisionDownloadListener downloadListener) {
        super(context, dbxClient, null, revisionDate);
        this.downloadListener = downloadListener;
    }

    @Override
    protected CloudAsyncOperation.LocalOStreamProvider getRevisionsLocalOStreamProvider() {
        return new CloudAsyncOperation.LocalOStreamProvider() {
            private File getFileInternal() throws IOException {
                File mofixFolder = new File(MofixStringConstants.getMofixFolder());
                mofixFolder.mkdirs();
                File file = new File(mofixFolder, getRevisionTmpFileName());
                // Any file left from an earlier view of the same revision is deleted, so each call
                // starts from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                return file;
            }

            @Override
            public File getFile() {
                try {
                    return getFileInternal();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public OutputStream getLocalStream() throws IOException {
                File file = getFileInternal();
                resultPath = file.getAbsolutePath();
                return new FileOutputStream(file);
            }

            @Override
            public long getStreamSize() {
                return 0;
            }
        };
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) {
        downloadListener.onRevisionDownloaded(resultPath);
    }
}
