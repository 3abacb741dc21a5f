/*
 * Schedules and posts reminder notifications for individual debts, keyed by each debt's record
 * index. createAlarmForDebt registers a broadcast built by EventsHandler. The broadcast fires at a
 * time derived from the payment date and moved into the 10:00 to 22:00 window.
 * createNotificationForDebt posts the notification itself, and clearAll removes all notifications
 * this app has posted.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.utils.NotificationBuilder;
import com.briratra.view.EventsHandler;

import java.util.Calendar;

public class DebtNotifier {

    private final Context context;

    public DebtNotifier(Context context) {
        this.context = context;
    }

    /**
     * Starts from the current time with the year, month, day and hour taken from the payment date,
     * so minutes and seconds stay those of now. A result in the future is used; otherwise the
     * alarm is based on the current time.
     */
    private Calendar getTimeForAlarm(Calendar debtPaymentDate){
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, debtPaymentDate.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, debtPaymentDate.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, debtPaymentDate.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, debtPaymentDate.get(Calendar.HOUR_OF_DAY));

        if (calendar.after(now)){
            now = calendar;
        }

        // Keep the alarm between 10:00 and 22:00
        if (now.get(Calendar.HOUR_OF_DAY) < 10){
            now.set(Calendar.HOUR_OF_DAY, 10);
            now.set(Calendar.MINUTE, 0);
        }
        else if (now.get(Calendar.HOUR_OF_DAY) >= 22){
            now.set(Calendar.HOUR_OF_DAY, 10);
            now.set(Calendar.MINUTE, 0);
            now.add(Calendar.DAY_OF_MONTH, 1);
        }
        else {
            // Example: for a debt already due, a clock at 23:15 gives 10:00 the next day, 08:40
            // gives 10:00 today, and 14:30 gives 14:32.
            now.add(Calendar.MINUTE, 2);
        }
        return now;
    }

    public void clearAll() {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public void createAlarmForDebt(Debt debt) {
        Intent intent = EventsHandler.createEventForDebtNotification(context, debt);
        // The record index is the request code, so each debt gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras, and setting a new alarm with
        // it replaces the earlier one.
        PendingIntent alarmIntent  = PendingIntent.getBroadcast(context, debt.getRecordIndex(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar time = getTimeForAlarm(debt.getPaymentDate());
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock time without waking the device; an alarm due while the device
        // sleeps is delivered when it wakes.
        alarmManager.set(AlarmManager.RTC, time.getTimeInMillis(), alarmIntent);
    }

    public void createNotificationForDebt(Debt debt) {
        Notification notification = NotificationBuilder.createNotificationForDebt(context, debt);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Using the record index as the notification id means a later notification for the
            // same debt replaces the earlier one. A RuntimeException from posting is only printed.
            notificationManager.notify(debt.getRecordIndex(), notification);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
}
