/*
 * Tests debt reminders. Each unpaid debt gets an alarm. Firing the alarm posts one notification,
 * and that notification's intent opens the Debt tab with the action dialog for the debt. A second
 * test records two debts through the form and fires only the earlier one's alarm. It then checks
 * that the notification text names that debt.
 */
package com.briratra.view.pager.pages.accounting.debt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

/** An unpaid debt gets an alarm; its broadcast posts a notification that opens the debt. */
@RunWith(RobolectricTestRunner.class)
public class DebtReminderTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void alarmNotifiesAndTheNotificationOpensTheRepayDialog() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        DataFile file = DataFile.getInstance(AppStart.app());
        file.addDebt(DebtType.ILent, "100", Calendar.getInstance(), Calendar.getInstance(), "Anna", null, "Cash");
        file.addDebt(DebtType.Paid, "5", Calendar.getInstance(), Calendar.getInstance(), "Old", null, "Cash");
        file.saveAndUpdate(AppStart.app());
        AppStart.start();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppStart.app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Only Anna's unpaid debt has an alarm.
        assertEquals(1, scheduled.size()); // the paid debt gets none
        alarms.fireAlarm(scheduled.get(0)); // a broadcast to EventsHandler
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) AppStart.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());

        // The intent saved in the notification's pending intent is launched as the app would be
        // from the notification. It lands on tab 3 with Anna's debt in the "debt_action" dialog.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity activity = AppStart.launch(open).get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("debt_action")).getDialog();
        assertEquals("Anna", ((TextView) dialog.findViewById(R.id.textViewSubject)).getText().toString());
    }

    /**
     * Opens the form with the toggle, fills sum and subject, sets the payment date through the
     * date picker, then saves. The picker is confirmed before save so the chosen date is in the
     * form.
     */
    private static void recordDebtThroughTheForm(MainActivity activity, int toggle, String sum,
                                                 String subject, Calendar paymentDate) {
        activity.findViewById(toggle).performClick();
        ShadowLooper.idleMainLooper();
        View form = activity.findViewById(R.id.frgmCont);
        ((EditText) form.findViewById(R.id.edit_sum)).setText(sum);
        ((EditText) form.findViewById(R.id.editTextDebtSubject)).setText(subject);
        form.findViewById(R.id.buttonPaymentDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(paymentDate.get(Calendar.YEAR), paymentDate.get(Calendar.MONTH),
                paymentDate.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoDebtsOnOneDayEachRemindOfTheirOwnDebt() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        MainActivity activity = AppStart.start().get();
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        ShadowLooper.idleMainLooper();
        Calendar in20Days = Calendar.getInstance();
        in20Days.add(Calendar.DAY_OF_MONTH, 20);
        recordDebtThroughTheForm(activity, R.id.toggleButtonBorrow, "1234.50", "Pavel", in20Days);
        Calendar in7Days = Calendar.getInstance();
        in7Days.add(Calendar.DAY_OF_MONTH, 7);
        recordDebtThroughTheForm(activity, R.id.toggleButtonLend, "80.25", "Kolya", in7Days);
        assertEquals(2, DataFile.getInstance(AppStart.app()).getDebtSheet().getAllRecords().size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppStart.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm kolyasAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Any alarm before Kolya's date plus 2 days (2 × 24 × 3600 × 1000 = 172,800,000 ms) is
            // taken as his; Pavel's, 20 days out, lies beyond that bound.
            if (alarm.getTriggerAtMs() < in7Days.getTimeInMillis() + 2 * 24 * 3600 * 1000L) kolyasAlarm = alarm;
        }
        alarms.fireAlarm(kolyasAlarm);
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) AppStart.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only Kolya's alarm fired, so one notification, whose text is the debt label, sum and
        // subject: "… 80.25 Kolya".
        assertEquals(1, posted.size());
        assertEquals(activity.getString(R.string.debt) + " 80.25 Kolya",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
