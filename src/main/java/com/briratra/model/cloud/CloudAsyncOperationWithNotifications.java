/*
 * Adds user feedback to a cloud operation unless it is silent. The constructor builds a horizontal
 * progress dialog with a Cancel button, prepareExecution shows it, and updateProgress feeds it
 * percentages. After completion the dialog is dismissed and a success or error toast follows. A
 * silent operation has no dialog, so every dialog and toast step checks isSilent first.
 */
package com.briratra.model.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.briratra.R;

public abstract class CloudAsyncOperationWithNotifications extends CloudAsyncOperation {
    private ProgressDialog dialog;
    private boolean isSilent;
    private boolean isCanceled = false;

    protected CloudAsyncOperationWithNotifications(Context context, Completer completer,
                                                   boolean isSilent) {
        super(context, completer);
        this.isSilent = isSilent;
        // initDialog reads isSilent and calls the subclass's getDialogMessageId, so isSilent is
        // set first; that subclass method runs before the subclass constructor body, so it must
        // not rely on subclass fields.
        dialog = initDialog();
    }

    protected abstract void cancelOperationDetails();

    protected abstract int getDialogMessageId();

    /**
     * Cancel sets the flag and lets the subclass stop its own transfer; the AsyncTask itself is
     * not cancelled here.
     */
    protected DialogInterface.OnClickListener getProgressDialogClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
                cancelOperationDetails();
            }
        };
    }

    protected abstract int getSuccessMessageId();

    protected ProgressDialog initDialog() {
        if (isSilent)
            return null;
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMax(100);
        dialog.setMessage(context.getResources().getString(getDialogMessageId()));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(android.R.string.cancel),
                getProgressDialogClickListener());
        return dialog;
    }

    @Override
    protected final void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        try{
            if (!isSilent && dialog != null)
                dialog.dismiss();
        }
        catch(Exception ignored){

        }
        // Toasts follow the flag passed in, so an operation that the gateway drops with false
        // shows the error toast.
        showResultMessages(isSuccess);
    }

    @Override
    public void prepareExecution() {
        if (isSilent)
            return;
        try{
            dialog.show();
        }
        catch(Exception ignored){

        }
    }

    protected void showResultMessages(Boolean isSuccess) {
        // Toasts are skipped when isSilent is true.
        if (isSilent)
            return;
        if (isSuccess)
            Toast.makeText(context, context.getResources().getString(getSuccessMessageId()),
                    Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, context.getResources().getString(R.string.cloud_sync_error),
                    Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void updateProgress(int progress) {
        if (isSilent)
            return;
        dialog.setProgress(progress);
    }
}
