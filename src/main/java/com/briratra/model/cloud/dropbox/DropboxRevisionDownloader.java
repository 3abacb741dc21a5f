/*
 * Restores a chosen earlier revision of the remote file. It finds the revision whose
 * client-modified time equals the requested date and downloads it over the original local file.
 * Subclasses redirect the target through getRevisionsLocalOStreamProvider, and
 * getRevisionTmpFileName gives them a file name derived from the date.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.briratra.R;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.Completer;

import java.util.Date;

public class DropboxRevisionDownloader extends DropboxDownloader {
    private Date revisionDate;

    DropboxRevisionDownloader(Context context, DbxClientV2 dbxClient, Completer completer, Date revisionDate) {
        super(context, dbxClient, completer, false);
        this.revisionDate = revisionDate;
    }

    private FileMetadata getRevisionByDate() throws DbxException {
        ListRevisionsResult listRevisions = dbxClient.files().listRevisions("/" + getRemoteFileName());
        if (listRevisions.getEntries().size() < 1) {
            return null;
        }
        for (FileMetadata r : listRevisions.getEntries()) {
            // The match must be exact to the millisecond. When no revision matches, the null
            // result makes doOperation report RemoteFileNotFound.
            if (revisionDate.getTime() == r.getClientModified().getTime()) {
                return r;
            }
        }
        return null;
    }

    @Override
    protected Completer.Status doOperation() {
        FileMetadata result = null;
        try {
            result = getRevisionByDate();
        } catch (DbxException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return Completer.Status.RemoteFileNotFound;
        }
        setFileSizeBeforeOperation(result.getSize());
        return download(getRevisionsLocalOStreamProvider(), result);
    }

    String getRevisionTmpFileName() {
        if (revisionDate == null)
            return null;
        // The name is the formatted date plus .xlsx, so it has one-second resolution and contains
        // spaces, commas and colons. A null date gives a null name.
        return DropboxDateParser.getDateStr(revisionDate) + ".xlsx";
    }

    protected CloudAsyncOperation.LocalOStreamProvider getRevisionsLocalOStreamProvider() {
        return getOriginalLocalOStreamProvider();
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_revision_downloaded;
    }
}
