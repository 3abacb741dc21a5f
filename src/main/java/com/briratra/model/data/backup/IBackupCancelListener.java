/*
 * Callback run when the user presses cancel in the backup selection dialog.
 */
package com.briratra.model.data.backup;

public interface IBackupCancelListener {
    public void onBackupCanceled();
}
