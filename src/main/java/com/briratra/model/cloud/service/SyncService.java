/*
 * Android service that receives CloudServiceController intents, dispatches them by CloudAction,
 * and runs SMS-add workers on a pool of three threads. Where ApplicationInfo reports foreground
 * support, it enters the foreground in onCreate and again on start and SMS actions.
 * stopForegroundIfNeeded leaves the foreground and stops the service only while periodic sync is
 * off. START_STICKY lets the system restart the service with a null intent, which onStartCommand
 * ignores.
 */
package com.briratra.model.cloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import com.briratra.model.cloud.service.workers.SmsAddCloudWorker;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.utils.NotificationBuilder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends Service {

    private ExecutorService actionExecutor;
    private CloudSettings settings;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new CloudSettings(this);
        // Entering the foreground on creation satisfies the startForegroundService requirement
        // before any action is handled.
        tryStartForeground();

        // At most three workers run at once; any further ones wait in the executor queue.
        actionExecutor = Executors.newFixedThreadPool(3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown lets queued workers finish but accepts no new ones.
        actionExecutor.shutdown();
        stopForeground(true);
    }

    private void upload() {

    }

    private void download() {

    }

    private void startSync() {
        tryStartForeground();
    }

    private void stopSync() {
        stopForegroundIfNeeded();
    }

    private void addSmsWithSynchronization(Intent intent) {
        SmsData smsData = CloudServiceController.getSmsData(intent);
        if (smsData == null) {
            return;
        }

        // Entered before the worker is queued, so the service is already foreground while it runs.
        tryStartForeground();

        try {
            SmsAddCloudWorker worker = new SmsAddCloudWorker(getApplicationContext(), smsData,
                    CloudServiceController.getTimeStamp(intent), this);
            actionExecutor.execute(worker);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            // A worker that could not be built leaves the foreground, unless periodic sync keeps
            // it.
            stopForegroundIfNeeded();
        }
    }

    private void doHandleCommand(Intent intent) {

        CloudAction action = CloudServiceController.getAction(intent);

        if (action == null) {
            return;
        }

        switch (action) {
            case Upload:
                upload();
                break;
            case Download:
                download();
                break;
            case StartPeriodicalSync:
                startSync();
                break;
            case StopPeriodicalSync:
                stopSync();
                break;
            case AddSmsWithSynchronization:
                addSmsWithSynchronization(intent);
                break;
        }
    }

    /**
     * Scans the active notifications for the given id; returns null when there is no manager or no
     * match.
     */
    public Notification getActiveNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return null;
        }

        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == id) {
                return notification.getNotification();
            }
        }

        return null;
    }

    private boolean isForegroundNotificationShown() {
        // ForegroundNotificationId is the id the foreground notification is posted under in tryStartForeground.
        return ApplicationInfo.isForegroundSupported() && getActiveNotification(NotificationBuilder.ForegroundNotificationId) != null;
    }

    public void stopForegroundIfNeeded() {
        // Without foreground support there is nothing to leave, and the service keeps running.
        if (!ApplicationInfo.isForegroundSupported()) {
            return;
        }

        // Periodic sync keeps the service in the foreground
        if (settings.needToSyncPeriodically()) {
            return;
        }

        // Passing true also removes the notification; stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
    }

    public void tryStartForeground() {
        if (ApplicationInfo.isForegroundSupported()) {
            Notification notification = NotificationBuilder.buildSyncForegroundNotification(this);
            // When the notification is already visible, it is updated in place under the same id
            // before startForeground posts it.
            if (isForegroundNotificationShown()) {
                NotificationManagerCompat.from(this).notify(NotificationBuilder.ForegroundNotificationId, notification);
            }

            startForeground(NotificationBuilder.ForegroundNotificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            doHandleCommand(intent);
        }

        // Asks the system to recreate the service after it is killed, delivering a null intent.
        return START_STICKY;
    }
}
