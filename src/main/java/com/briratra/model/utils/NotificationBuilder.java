/*
 * Builds two notifications: a low-importance one shown while cloud sync runs in the foreground,
 * and a reminder for a debt. Each builder first makes sure its channel exists, which happens only
 * on API 26 and up, then names that channel by its id field. The sync notification shows the cloud
 * name and last sync time from CloudSettings and opens the Cloud tab. The debt notification opens
 * the repay screen for the debt's record index and sets vibration, sound and LED fields on the
 * Notification object itself.
 */
package com.briratra.model.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.briratra.R;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.settings.TabType;
import com.briratra.view.IntentHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationBuilder {

    /**
     * Channel creation and the builders both read these fields, so each must keep one value for a
     * notification to land in an existing channel.
     */
    public static String NotificationsChannelId = "com_briratra_channel_id";
    public static String ForegroundNotificationsChannelId = "com_briratra_fg_channel_id";

    public static final int ForegroundNotificationId = 111;

    /**
     * Creates a notification for the service that it is currently running in the foreground.
     */
    public static Notification buildSyncForegroundNotification(Context context) {

        createForegroundChannelIfNeeded(context);

        Intent notificationIntent = IntentHelper.createIntentToOpenTab(context, TabType.Cloud);
        // If the target activity is already in the task, CLEAR_TOP with SINGLE_TOP removes
        // activities above it and hands it this intent instead of starting a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent,
                        0);

        // Settings are read once per build, so the text shows the cloud and sync time of that
        // moment; a fresh notification must be built to update it.
        CloudSettings settings = new CloudSettings(context);

        return new NotificationCompat.Builder(context, ForegroundNotificationsChannelId)
                .setSmallIcon(context.getResources().getIdentifier(
                        "ic_launcher", "drawable", context.getPackageName()))
                .setContentTitle(context.getString(
                        R.string.cloud_sync_foreground_notification_title, getCloudName(settings, context)))
                .setContentText(context.getString(R.string.cloud_sync_foreground_notification_text,
                        getLastSyncDate(settings)))
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Reached only on API 26 and up, where NotificationChannel exists; a null manager is skipped.
     * The vibration pattern lists millisecond durations alternating wait and vibrate, starting
     * with a 100 ms wait.
     */
    private static void createChannel(Context context, NotificationManager notificationManager) {
        if (notificationManager== null)
            return;

        CharSequence name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(NotificationsChannelId, name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void createChannelIfNeeded(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels need API 26; on older versions NotificationCompat ignores the channel id and
        // nothing has to be created.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        createChannel(context, notificationManager);
    }

    private static void createForegroundChannel(Context context, NotificationManager notificationManager) {
        if (notificationManager== null)
            return;

        CharSequence name = context.getString(R.string.channel_foreground_name);
        String description = context.getString(R.string.channel_foreground_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(ForegroundNotificationsChannelId, name, importance);
        notificationChannel.setDescription(description);
        // Lights, vibration and the launcher badge are off so the ongoing sync notice stays quiet.
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void createForegroundChannelIfNeeded(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        createForegroundChannel(context, notificationManager);
    }

    public static Notification createNotificationForDebt(Context context, Debt debt) {
        Intent intent = IntentHelper.createIntentToRepayDebt(context, debt.getRecordIndex());

        String title = context.getString(R.string.debt);
        // Content text is the debt title, sum and subject joined by single spaces.
        String debtData = title + " " + debt.getSum() + " " + debt.getSubject();

        // The record index as request code keeps the PendingIntents of different debts apart even
        // when their intents otherwise match.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, debt.getRecordIndex(),
                intent, 0);

        // The channel must exist before the notification is posted on API 26 and up.
        createChannelIfNeeded(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationsChannelId)
                .setContentTitle(title)
                .setContentText(debtData)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);

        Notification notification = builder.build();
        setNotificationMoreVisible(notification);
        return notification;
    }

    private static String getCloudName(@NonNull CloudSettings settings, Context context) {
        CloudType cloudType = settings.getCurrentSyncCloudType();
        switch (cloudType) {
            case Dropbox:
                return context.getString(R.string.dropbox);
            case YandexDisk:
                return context.getString(R.string.yandex_disk);
            case GoogleDrive:
                return context.getString(R.string.google_drive);
        }

        // Any other cloud type shows the literal, untranslated "Unknown".
        return "Unknown";
    }

    private static String getLastSyncDate(@NonNull CloudSettings settings) {
        Calendar calendar = settings.getLastSync();
        // A zero timestamp, the epoch, means no sync yet and shows "-//-"; otherwise 5 March at
        // 14:07:09 formats as "05-03 14:07:09", day first and without the year.
        if (calendar.getTimeInMillis() == 0)
            return "-//-";

        DateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm:ss", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * On API 26 and up the channel's sound, vibration and light settings govern instead of these
     * per-notification fields; here the LED blinks blue, 500 ms on and 500 ms off.
     */
    private static void setNotificationMoreVisible(Notification notification) {
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }
}
