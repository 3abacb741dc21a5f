/*
 * Maps job tags to jobs for JobManager. SyncTag yields a new SyncJob; any other tag gets null.
 */
package com.briratra.model.cloud.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class SyncJobCreator implements JobCreator {
    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        if (tag.equals(SyncJob.SyncTag)) {
            return new SyncJob();
        }
        return null;
    }
}
