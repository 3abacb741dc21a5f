/*
 * Base for pages whose saves run through a SynchronizedTaskExecutor, created on first use and then
 * reused. doTaskAndSave starts a task with the close flag false, and doTaskSaveAndClose with it
 * true. The executor calls back through the ISyncAdapter methods. doPostTask refreshes this page
 * through updateAfterTask before notifying other observers.
 */
package com.briratra.view.pager.pages.accounting;

import android.app.Activity;

import com.briratra.view.cloud.ICloudGatewayActivity;
import com.briratra.view.cloud.SynchronizedTaskExecutor;
import com.briratra.view.pager.pages.UpdateObserver;

public abstract class SyncPage
        extends UpdateObserver
        implements SynchronizedTaskExecutor.ISyncAdapter {

    public abstract static class Task extends SynchronizedTaskExecutor.Task {
        protected Task(SyncPage syncAdapter) {
            super(syncAdapter);
        }
    }


    /**
     * A task whose post step asks the owning page to save its file. Validation passes by default,
     * so subclasses override taskIsValid to reject input.
     */
    public abstract static class TaskWithSaveAndSync extends Task {
        protected TaskWithSaveAndSync(SyncPage syncAdapter) {
            super(syncAdapter);
        }

        @Override
        protected void postTask() {
            ((SyncPage) syncAdapter).tryToSaveFile();
        }

        @Override
        protected boolean taskIsValid() {
            return true;
        }
    }



    private SynchronizedTaskExecutor synchronizedTaskExecutor = null;

    private SynchronizedTaskExecutor getSynchronizedTaskExecutor() {
        if (synchronizedTaskExecutor == null) {
            synchronizedTaskExecutor = new SynchronizedTaskExecutor(this);
        }
        return synchronizedTaskExecutor;
    }


    @Override
    public void doPostTask() {
        updateAfterTask();
        notifyOthersForUpdate();
    }

    public void doTaskAndSave(SynchronizedTaskExecutor.Task task) {
        getSynchronizedTaskExecutor().startTask(false, task);

    }

    protected void doTaskSaveAndClose(SynchronizedTaskExecutor.Task task) {
        getSynchronizedTaskExecutor().startTask(true, task);
    }

    @Override
    public void doUpdate() {
        notifyOthersForUpdate();
    }

    @Override
    public ICloudGatewayActivity getCloudGatewayActivity() {
        return getSyncActivity();
    }

    @Override
    public Activity getHostingActivity() {
        return getActivity();
    }

    /**
     * Syncs whenever auto-sync is on; sync-before-close counts only when called from onPause.
     * Example: with auto-sync off and sync-before-close on, the result is true from onPause and
     * false otherwise.
     */
    @Override
    public boolean needToSync(boolean calledFromOnPause) {
        return cloudSettings.needToAutoSync()
                || (calledFromOnPause && cloudSettings.needToSyncBeforeClose());
    }

    protected abstract void updateAfterTask();

    /**
     * Operations before beginning task.
     * Empty by default.
     */
    @Override
    public void onTaskBegin() {

    }
}
