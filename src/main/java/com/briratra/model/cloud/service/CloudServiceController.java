/*
 * Builds SyncService intents and starts the service, with one static entry point per CloudAction.
 * The action travels as the enum name under one extra key. SMS additions also carry a serializable
 * SmsData and Calendar. getAction, getSmsData and getTimeStamp read those extras back on the
 * service side, so writer and reader must use the same keys.
 */
package com.briratra.model.cloud.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.settings.ApplicationInfo;

import java.util.Calendar;

public class CloudServiceController
{
    private static final String Action = "action_to_perform";
    private static final String PerformAction = "com.mofix.cloud.PerformAction";
    private static final String SmsDataKey = "sms_data";
    private static final String TimeStampKey = "time_stamp";

    private static Intent createServiceIntent(@NonNull Context context, @NonNull CloudAction action) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(PerformAction);
        // Stored as name() so getAction can restore it with valueOf; renaming a constant breaks
        // intents that are already pending.
        intent.putExtra(Action, action.name());

        return intent;
    }

    public static void addSmsWithSync(@NonNull Context context, @NonNull DataSmsTemplate template,
                                      @NonNull TemplateData templateData, @NonNull Calendar timeStamp) {
        SmsData data = new SmsData(template, templateData);

        Intent addSmsIntent = createServiceIntent(context, CloudAction.AddSmsWithSynchronization);
        addSmsIntent.putExtra(SmsDataKey, data);
        addSmsIntent.putExtra(TimeStampKey, timeStamp);

        startService(context, addSmsIntent);
    }

    public static void downloadFromCloud(Context context) {
        startService(context, CloudAction.Download);
    }

    public static CloudAction getAction(@NonNull Intent i) {
        // Enum.valueOf throws NullPointerException when the extra is missing and
        // IllegalArgumentException for an unknown name, so this never returns null.
        return CloudAction.valueOf(i.getStringExtra(Action));
    }

    public static SmsData getSmsData(@NonNull Intent i) {
        // Returns null when the extra is absent.
        return (SmsData) i.getSerializableExtra(SmsDataKey);
    }

    public static Calendar getTimeStamp(@NonNull Intent i) {
        return (Calendar) i.getSerializableExtra(TimeStampKey);
    }

    public static void startPeriodicalSync(Context context) {
        startService(context, createServiceIntent(context, CloudAction.StartPeriodicalSync));
    }

    private static void startService(Context context, Intent intent) {
        if (ApplicationInfo.isForegroundSupported()) {
            // A service started this way must call startForeground shortly after; SyncService does
            // so in onCreate.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static void startService(Context context, CloudAction action) {
       startService(context, createServiceIntent(context, action));
    }

    public static void stopPeriodicalSync(Context context) {
        startService(context, createServiceIntent(context, CloudAction.StopPeriodicalSync));
    }

    public static void uploadToCloud(Context context) {
        startService(context, CloudAction.Upload);
    }
}
