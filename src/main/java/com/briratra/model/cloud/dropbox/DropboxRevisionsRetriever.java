/*
 * Lists the available revisions of the remote file as their client-modified dates and hands the
 * list to a listener when the operation succeeds. doOperation runs the listing and stores the
 * result in a field that onSuccessExecution later reads. A spinner dialog with a cancel button is
 * shown while it runs, and only a failure produces a toast.
 */
package com.briratra.model.cloud.dropbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.briratra.R;
import com.briratra.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DropboxRevisionsRetriever extends CloudAsyncOperationWithNotifications {
    private final IRevisionsListRetrievedListener revisionsListener;
    private DbxClientV2 dbxClient;
    /**
     * Null until doOperation runs, and still null afterwards if the listing failed.
     */
    private List<Date> revisions;

    DropboxRevisionsRetriever(
            Context context,
            Completer completer,
            DbxClientV2 dbxClient,
            IRevisionsListRetrievedListener revisionsListener) {
        super(context, completer, false);
        this.dbxClient = dbxClient;
        this.revisionsListener = revisionsListener;
        this.revisions = null;
    }

    private List<Date> getAvailableRevisions() {
        ListRevisionsResult result = null;
        try {
            result = dbxClient.files().listRevisions("/" + getRemoteFileName());
            List<Date> revisions = new ArrayList<>();
            // Dates keep the order in which the listing returned them; entries without a
            // client-modified time are skipped.
            for (FileMetadata r : result.getEntries()) {
                Date d = r.getClientModified();
                if (d != null) {
                    revisions.add(d);
                }
            }
            return revisions;
        } catch (DbxException e) {
            // Returning null rather than an empty list lets doOperation tell a failed listing from
            // a file with no revisions.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void cancelOperationDetails() {

    }

    @Override
    protected Completer.Status doOperation() {
        revisions = getAvailableRevisions();
        return revisions != null ? Completer.Status.Success : Completer.Status.UnknownError;
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.cloud_archive_receiving;
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_archive;
    }

    @Override
    protected ProgressDialog initDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(getDialogMessageId()));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The cancel button is wired to the base class's dialog click listener.
        mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel),
                getProgressDialogClickListener());
        return mProgressDialog;
    }

    @Override
    protected void onSuccessExecution(Completer.Status status) {
        revisionsListener.processRevisionsList(revisions);
    }

    @Override
    protected void showResultMessages(Boolean result) {
        // On success no toast is shown; the list goes to the listener through onSuccessExecution.
        if (!result) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.cloud_sync_error), Toast.LENGTH_SHORT).show();
        }
    }
}
