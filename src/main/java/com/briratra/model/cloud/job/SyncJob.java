/*
 * Schedules and runs periodic cloud synchronisation with the android-job library. scheduleSyncJob
 * reads CloudSettings: when periodic sync is off it cancels every job tagged SyncTag and asks
 * SyncService to stop periodic sync; otherwise it asks the service to start and schedules a
 * one-shot request. onRunJob builds a SyncCloudWorker, runs it and returns RESCHEDULE, which leads
 * to onReschedule calling scheduleSyncJob again, so each run sets up the next one from current
 * settings.
 */
package com.briratra.model.cloud.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.service.CloudServiceController;
import com.briratra.model.cloud.service.workers.CloudWorker;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.main.MainActivity;

import java.io.IOException;

public class SyncJob extends Job{

    public static final String SyncTag = "CloudSync";

    private static JobRequest getRequest(CloudSettings cloudSettings) {
        // The period is taken as minutes, e.g. 15 gives 900000 ms and a window of 900000 to 910000
        // ms.
        long syncPeriodInMillis = cloudSettings.getSyncPeriod() * 60 * 1000;
        FileLogger.logMessage("Schedule job in " + syncPeriodInMillis);
        return new JobRequest.Builder(SyncTag)
                .setExecutionWindow(syncPeriodInMillis, syncPeriodInMillis + 10000)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build();
    }

    @Nullable
    private SyncCloudWorker initWorker() {
        try {
            // Construction can throw IOException or XlsxException; null tells onRunJob the worker
            // is unusable.
            return new SyncCloudWorker(getContext());
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void scheduleSyncJob(@NonNull Context context) {
        FileLogger.logCall();
        CloudSettings cloudSettings = new CloudSettings(context);

        if (!cloudSettings.needToSyncPeriodically()) {
            JobManager.create(context).cancelAllForTag(SyncTag);
            FileLogger.logMessage("Canceled job");

            CloudServiceController.stopPeriodicalSync(context);

            return;
        }

        CloudServiceController.startPeriodicalSync(context);

        SyncJob.getRequest(cloudSettings).schedule();
    }

    @Override
    protected void onReschedule(int newJobId) {
        FileLogger.logCall();
        scheduleSyncJob((getContext()));
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        FileLogger.logCall();
        SyncCloudWorker cloudWorker = initWorker();
        if (cloudWorker == null) {
            // FAILURE does not reschedule, so the chain stops until scheduleSyncJob is called
            // again.
            return Result.FAILURE;
        }

        cloudWorker.run();

        // Rescheduling makes the library call onReschedule, which rebuilds the request from
        // settings.
        return Result.RESCHEDULE;
    }

    private static class SyncCloudWorker extends CloudWorker implements Completer {

        SyncCloudWorker(@NonNull Context context) throws IOException, XlsxException {
            super(context);
        }

        private void updateSyncTime() {
            // The context may already be gone, in which case no sync time is recorded.
            Context context = getContext().get();
            if (context == null) {
                return;
            }

            CloudSettings cloudSettings = new CloudSettings(context);

            cloudSettings.setLastSync();
            // Re-sends the start action to SyncService only while periodic sync is still enabled.
            if (cloudSettings.needToSyncPeriodically()) {
                CloudServiceController.startPeriodicalSync(context);
            }
        }

        @Override
        public void didFinish(Status status) {
            if (Status.isSuccess(status)) {
                updateSyncTime();
            }

            // Status.isSuccess may accept more than one status; the tabs are refreshed only on
            // exactly Success.
            if (status == Status.Success)
                MainActivity.tryUpdateTabs();
        }

        @Override
        protected void doCloudOperation() {
            // The worker passes itself as the Completer, so the result comes back to didFinish.
            synchronizer.update(this);
        }

        @Override
        protected void doOperationOffline() {
        }
    }
}
