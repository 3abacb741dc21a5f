/*
 * Runs a Task wrapped in cloud sync. When the adapter asks for sync, the remote file is downloaded
 * and reloaded first; the task then runs and its result is uploaded before post-task work and an
 * optional finish of the hosting activity. ISyncAdapter supplies the sync policy, gateway, hosting
 * activity and update hooks, while Task subclasses supply validation, the work and its follow-up.
 * A failed download still runs the task, but locally and with no upload.
 */
package com.briratra.view.cloud;

import android.app.Activity;

import com.briratra.model.cloud.Completer;
import com.briratra.view.utils.DataFileRefresher;

public class SynchronizedTaskExecutor {
    private final ISyncAdapter syncAdapter;

    public SynchronizedTaskExecutor(ISyncAdapter syncAdapter) {
        this.syncAdapter = syncAdapter;
    }

    private void beginTask(boolean closeAfter, Task task) {
        // Called before any sync decision, so the adapter sees each valid task start.
        syncAdapter.onTaskBegin();

        if (syncAdapter.needToSync(closeAfter)) {
            // Pull the remote file first; if that fails, run the task locally without syncing
            syncAdapter.getCloudGatewayActivity().download(status -> {
                // A missing remote file counts as success, so a first sync still runs the task and
                // uploads.
                if (Completer.Status.isSuccess(status) || (status == Completer.Status.RemoteFileNotFound)) {
                    // If reloading the downloaded file fails, the task is dropped: no update, no
                    // task and no upload.
                    if (!DataFileRefresher.refresh(syncAdapter.getHostingActivity())) return;
                    syncAdapter.doUpdate();
                    task.doTaskAndPostSync(closeAfter);
                } else {
                    // The download failed, so the task runs locally. closeAfter is handled here
                    // because doTaskWithoutSync passes false. With closeAfter true the order is
                    // doTask, postTask, doUpdate, doPostTask, then finish.
                    task.doTaskWithoutSync();
                    syncAdapter.doUpdate();
                    task.doPostTask();
                    if (closeAfter) task.finishActivity();
                }
            });
        } else {
            // postSyncTask asks needToSync again before deciding whether to upload.
            task.doTaskAndPostSync(closeAfter);
        }
    }

    public void startTask(boolean closeAfter, Task task) {
        // An invalid task is skipped entirely, before onTaskBegin.
        if (task.taskIsValid()) {
            beginTask(closeAfter, task);
        }
    }

    public abstract static class Task {
        protected final ISyncAdapter syncAdapter;

        protected Task(ISyncAdapter syncAdapter) {this.syncAdapter = syncAdapter;}

        /**
         * Runs the work and the subclass follow-up; only when postTask is true does it go on to
         * upload and finishing.
         */
        private void doTask(boolean closeAfter, boolean postTask) {
            doTask();
            postTask();
            if (postTask) {
                postSyncTask(closeAfter);
            }
        }

        /**
         * Swallows the NullPointerException that is raised when the hosting activity is already
         * gone.
         */
        private void finishActivity() {
            try {
                syncAdapter.getHostingActivity().finish();
            } catch (NullPointerException ignored) {}
        }

        void doPostTask() {
            syncAdapter.doPostTask();
        }

        protected abstract void doTask();

        void doTaskAndPostSync(boolean closeAfter) {
            doTask(closeAfter, true);
        }

        void doTaskWithoutSync() {
            doTask(false, false);
        }

        void postSyncTask(boolean closeAfter) {
            if (syncAdapter.needToSync(closeAfter)) {
                // The upload completer ignores its status, so post-task work runs and the activity
                // closes whether or not the upload succeeded.
                syncAdapter.getCloudGatewayActivity().upload(status -> {
                    doPostTask();
                    if (closeAfter && (syncAdapter.getHostingActivity() != null)) {
                        finishActivity();
                    }
                });
            } else {
                doPostTask();
                if (closeAfter) finishActivity();
            }
        }

        protected abstract void postTask();

        protected abstract boolean taskIsValid();
    }

    public interface ISyncAdapter {
        void doPostTask();

        void doUpdate();

        ICloudGatewayActivity getCloudGatewayActivity();

        Activity getHostingActivity();

        boolean needToSync(boolean closeAfter);

        void onTaskBegin();
    }
}
