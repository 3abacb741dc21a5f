/*
 * Feeds notifications straight into the app's NotificationInterceptor service, created with
 * Robolectric.setupService, after SmsFixtures has started the app with an expense template. Only
 * packages registered through NotificationsStorageManager.addMonitoringApp should be handled. A
 * second identical notification must not create a second record or history entry.
 */
package com.briratra.model.notification;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.briratra.AppStart;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.notification.dal.NotificationsStorageManager;
import com.briratra.view.sms.SmsFixtures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationInterceptorTest {
    /**
     * The package name that the test registers as monitored.
     */
    public static final String BANK = "com.bank.app";

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /** Posts a notification of the given app to the app's notification listener. */
    public static void post(NotificationInterceptor listener, String packageName, String title, String text) {
        Notification notification = new NotificationCompat.Builder(AppStart.app(), "bank")
                .setContentTitle(title).setContentText(text).build();
        listener.onNotificationPosted(new StatusBarNotification(
                packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis()));
    }

    /** A monitored app's notification is stored and parsed once; repeats and other apps are dropped. */
    @Test
    public void monitoredAppNotificationBecomesExpense() throws Exception {
        SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense);
        NotificationsStorageManager store = new NotificationsStorageManager(AppStart.app());
        store.addMonitoringApp(BANK);

        NotificationInterceptor listener = Robolectric.setupService(NotificationInterceptor.class);
        post(listener, BANK, "Bank", SmsFixtures.SMS);
        post(listener, BANK, "Bank", SmsFixtures.SMS);
        // The same body with another merchant, from an unmonitored package; if it were handled, a
        // Shop expense would appear.
        post(listener, "com.other.app", "Other", SmsFixtures.SMS.replace("Cafe", "Shop"));

        // Exactly one 12.5 Cafe expense proves that both the repeat and the other app were
        // dropped.
        assertEquals(Collections.singletonList("12.5 Cafe"), SmsFixtures.expenses());
        assertEquals(1, store.getAllHistory().size());
        // The stored text joins the notification title and text with "##".
        assertEquals("Bank##" + SmsFixtures.SMS, store.getAllHistory().get(0).getBodyForHandling());
    }
}
