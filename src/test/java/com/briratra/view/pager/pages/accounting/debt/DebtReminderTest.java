package com.briratra.view.pager.pages.accounting.debt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

/** Job 23: an unpaid debt gets an alarm; its broadcast posts a notification that opens the debt. */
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
        assertEquals(1, scheduled.size()); // the paid debt gets none
        alarms.fireAlarm(scheduled.get(0)); // a broadcast to EventsHandler
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) AppStart.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());

        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity activity = AppStart.launch(open).get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("debt_action")).getDialog();
        assertEquals("Anna", ((TextView) dialog.findViewById(R.id.textViewSubject)).getText().toString());
    }
}
