/*
 * Listens for posted status-bar notifications and stores those from monitored apps as history
 * items. Each posting passes through onNotificationPosted, which does nothing unless monitoring is
 * enabled in settings. doHandling then reads the title and text, remaps two sender package names,
 * and drops group summaries except from one allowed package. handleIfNeeded skips repeats found by
 * NotificationsCache, and for apps under monitoring it saves a HistoryItem and passes it to
 * HistoryCachingSmsHandler. The storage and settings fields are created in onCreate, so
 * notifications can only be handled after that.
 */
package com.briratra.model.notification;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.briratra.model.notification.dal.NotificationsStorageManager;
import com.briratra.model.notification.dal.entity.HistoryItem;
import com.briratra.model.settings.SettingsService;
import com.briratra.model.sms.HistoryCachingSmsHandler;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.LogLevel;

import java.util.Calendar;

public class NotificationInterceptor extends NotificationListenerService {
    private NotificationsStorageManager storageManager;
    private SettingsService settingsService;
    /**
     * Shared across every posting this service receives, so repeated postings of the same content
     * can be recognised as duplicates.
     */
    private NotificationsCache notificationsCache = new NotificationsCache();

    private void doHandling(StatusBarNotification sbn) {
        String title = getTitle(sbn.getNotification());
        String bigText = getText(sbn.getNotification());
        String packageName = getPackageName(sbn);
        FileLogger.logMessage(packageName + ", id " + sbn.getId() + " - " + title + " | " + bigText);
        // Group summaries repeat the content of their child notifications, so they are dropped
        // unless the package is on the allow list.
        if (NotificationCompat.isGroupSummary(sbn.getNotification()) && !isGroupNotificationAllowed(packageName)) {
            FileLogger.logMessage("Notification is group summary");
            return;
        }
        handleIfNeeded(sbn, packageName, title, bigText);
    }

    private static String getNotificationExtra(Notification notification, String key, CharSequence defaultValue)
    {
        // Bundle returns the default when the key is missing or maps to null, so toString always
        // has an object to call.
        return notification.extras.getCharSequence(key, defaultValue).toString();
    }

    /**
     * Two sender packages are rewritten to other package names before any lookup, so their
     * notifications are stored and matched under those names.
     */
    private String getPackageName(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();

        if(packageName.equalsIgnoreCase("com.google.android.gms")) {
            FileLogger.logMessage("Change package name com.google.android.gms -> com.google.android.apps.walletnfcrel ");
            packageName = "com.google.android.apps.walletnfcrel";
        }

        if(packageName.equalsIgnoreCase("com.samsung.android.samsungpay.gear")) {
            FileLogger.logMessage("Change package name com.samsung.android.samsungpay.gear -> com.samsung.android.app.watchmanager ");
            packageName = "com.samsung.android.app.watchmanager";
        }
        return packageName;
    }

    public static String getText(Notification notification) {
        return getNotificationExtra(notification, Notification.EXTRA_TEXT, "");
    }

    public static String getTitle(Notification notification){
        return getNotificationExtra(notification, Notification.EXTRA_TITLE, "");
    }

    /**
     * The duplicate check runs before the monitoring check, so notifications from apps that are
     * not monitored are still recorded in the cache.
     */
    private void handleIfNeeded(StatusBarNotification sbn, String packageName, String title, String bigText) {
        if(notificationsCache.wasHandled(packageName, title, bigText)){
            FileLogger.logMessage("Duplicate post time: " + sbn.getPostTime() + ", when:  " + sbn.getNotification().when);
            FileLogger.logCallDetailed(LogLevel.Trace);
            return;
        }
        if(!storageManager.isAppMonitoring(packageName))
            return;
        FileLogger.logMessage("Handling notification");
        // The current time is stored as the handling time, not the post time of the notification.
        HistoryItem historyItem = storageManager.addToHistory(packageName, title, bigText, Calendar.getInstance());

        new HistoryCachingSmsHandler(this).handleNotification(historyItem);
    }

    private boolean isGroupNotificationAllowed(String packageName) {
        return packageName.equalsIgnoreCase("ru.raiffeisennews");
    }

    private boolean isNonCancellable(StatusBarNotification sbn) {
        return (sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    @Override public void onCreate() {
        super.onCreate();
        settingsService = new SettingsService(getApplicationContext());
        storageManager = new NotificationsStorageManager(this);
        FileLogger.logCall();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        FileLogger.logCall();
    }

    @Override public void onNotificationPosted(StatusBarNotification sbn) {
        FileLogger.logCall();
        try{
            // Checked on every posting, so turning the setting off takes effect at once without
            // restarting the service.
            if(!settingsService.isNotificationsMonitorEnabled())
                return;

            doHandling(sbn);
        }catch (Exception e){
            FileLogger.log(e);
        }
    }

    @Override public void onNotificationRemoved(StatusBarNotification sbn) { }
}
