/*
 * Follows a captured notification from the SMS page to two outcomes: the history list and a new
 * template. A fake bank app is installed and picked in AddRuleForAppActivity, and a notification
 * is posted through NotificationInterceptor. The paused history screen is expected to list it on
 * resume. Opening the history again in the for-template mode and picking the notification starts
 * ActivityNewTemplate with it as the SMS body.
 */
package com.briratra.view.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.notification.NotificationInterceptor;
import com.briratra.model.notification.NotificationInterceptorTest;
import com.briratra.model.sms.Sms;
import com.briratra.view.main.MainActivity;
import com.briratra.view.notification.addapp.AddRuleForAppActivity;
import com.briratra.view.pager.pages.sms.SmsPage;
import com.briratra.view.sms.SmsFixtures;
import com.briratra.view.sms.template.ActivityNewTemplate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsHistoryActivityTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Registers a package labelled "Bank" together with a launcher activity for it, so it appears
     * in the app list the rule screen shows.
     */
    private static void installBankApp() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = NotificationInterceptorTest.BANK;
        app.nonLocalizedLabel = "Bank";
        PackageInfo info = new PackageInfo();
        info.packageName = app.packageName;
        info.applicationInfo = app;
        shadowOf(AppStart.app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.packageName;
        launcher.activityInfo.name = app.packageName + ".Main";
        launcher.activityInfo.applicationInfo = app;
        shadowOf(AppStart.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * List rows are maps, and the shown line is stored under "text".
     */
    private static String text(Object row) {
        return ((Map<?, ?>) row).get("text").toString();
    }

    /** An app chosen to monitor gets its captured notifications listed; in the for-template mode a pick starts a new template. */
    @Test
    public void capturedNotificationIsListedAndMakesTemplate() throws Exception {
        MainActivity main = SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense).get();
        installBankApp();
        // The SMS permissions are granted up front so the SMS page does not stop at a permission
        // request.
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        SmsPage page = SmsFixtures.selectPage(main, R.string.tab_sms, SmsPage.class);
        page.getView().findViewById(R.id.buttonPushNotifications).performClick();
        ActivityController<NotificationsHistoryActivity> history = Robolectric.buildActivity(
                NotificationsHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        history.get().findViewById(R.id.buttonAddApp).performClick();
        // History is paused while the rule is added, so the later resume is what refreshes its
        // list.
        history.pause();
        // AsyncTasks now run at once on the calling thread, so the app list is filled before the
        // test reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddRuleForAppActivity addApp = Robolectric.buildActivity(AddRuleForAppActivity.class,
                shadowOf(history.get()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView apps = addApp.findViewById(R.id.list);
        // The bank app is the first row in the list; picking it finishes the screen.
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(addApp.isFinishing());

        NotificationInterceptor listener = Robolectric.setupService(NotificationInterceptor.class);
        NotificationInterceptorTest.post(listener, NotificationInterceptorTest.BANK, "Bank", SmsFixtures.SMS);
        history.resume();
        ExpandableListView list = history.get().findViewById(R.id.notificationsList);
        // The group row shows the app label and its count of captured notifications.
        assertEquals("Bank (1)", text(list.getExpandableListAdapter().getGroup(0)));
        assertEquals("Bank: " + SmsFixtures.SMS, text(list.getExpandableListAdapter().getChild(0, 0)));

        page.getView().findViewById(R.id.sms_button_new_template).performClick();
        // Item 1 of the new-template dialog opens the notification history in the for-template
        // mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        NotificationsHistoryActivity forTemplate = Robolectric.buildActivity(NotificationsHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView choices = forTemplate.findViewById(R.id.notificationsList);
        choices.expandGroup(0);
        // With group 0 expanded, flat position 1 is the first notification under it.
        choices.performItemClick(null, 1, 0);
        Intent newTemplate = shadowOf(forTemplate).getNextStartedActivity();
        assertEquals(ActivityNewTemplate.class.getName(), newTemplate.getComponent().getClassName());
        // The template's SMS body joins the app label and the notification text with "##".
        assertEquals("Bank##" + SmsFixtures.SMS, ((Sms) newTemplate.getSerializableExtra(ActivityNewTemplate.SmsKey)).getBody());
    }
}
