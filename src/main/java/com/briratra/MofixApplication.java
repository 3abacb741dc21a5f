/*
 * Prepares process-wide state at app start: a default uncaught-exception handler is installed
 * first, then cloud sync jobs are wired up and scheduled.
 */
package com.briratra;

import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.briratra.model.cloud.job.SyncJobCreator;
import com.briratra.model.settings.CloudSettings;

import unnamed.CustomizedExceptionHandler;

public class MofixApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(Environment.getExternalStorageDirectory().getPath()));
        super.onCreate();
        // JobManager must exist, with this creator added, before the next line schedules a sync
        // job.
        JobManager.create(this).addJobCreator(new SyncJobCreator());
        new CloudSettings(this).scheduleSyncJobIfNeeded();
    }
}
