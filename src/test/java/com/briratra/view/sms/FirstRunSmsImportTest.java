/*
 * Runs the first start with one bank SMS already in a stub inbox and a workbook holding the bank's
 * template but no records. The test accepts the first prompt, grants the permissions the activity
 * asked for and confirms the SMS check. It then reloads the workbook to see the expense, the
 * renamed account on the template and the opening balance. Last, it reads the summary dialog.
 */
package com.briratra.view.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.briratra.AppStart;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.settings.DataFileManager;
import com.briratra.stubs.SmsInboxProvider;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FirstRunSmsImportTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /** On the first run the inbox is checked; on OK every SMS goes to a new account of its sender. */
    @Test
    public void firstRunImportsAllSms() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        // Registers the stub as the SMS provider, holding one message from 900 at time 1000.
        Robolectric.setupContentProvider(SmsInboxProvider.class, SmsInboxProvider.AUTHORITY)
                .addSms(SmsFixtures.SENDER, SmsFixtures.SMS, 1000);
        // a workbook with the bank's template and no records is on the storage before the first start
        new DataFileManager(AppStart.app()).createDataFileIfNotExists();
        DataFile file = DataFile.getInstance(AppStart.app());
        file.addTemplate(new DataSmsTemplate(FlowType.Expense, SmsFixtures.SENDER, "Card", SmsFixtures.TEMPLATE,
                "Cash", null, null, -1));
        file.saveAndUpdate(AppStart.app());

        MainActivity activity = AppStart.start().get();
        // The first alert shown at start is accepted, which leads to a permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(AppStart.app()).grantPermissions(permissions);
        // A zero-filled result array reports every permission as granted, since PERMISSION_GRANTED
        // is 0.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                permissions, new int[permissions.length]);
        ShadowLooper.idleMainLooper();

        SmsCheckDialog ask = (SmsCheckDialog) activity.getSupportFragmentManager().findFragmentByTag("ask_to_check");
        // Makes AsyncTask work run inline on the clicking thread, so the import finishes before
        // the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DataFile saved = SmsFixtures.reload();
        FlowRecord expense = (FlowRecord) saved.getRecords(FlowType.Expense).get(0);
        // The account becomes the template's Card plus the sender, 12.50 reads as 12.5 and the
        // place Cafe becomes the description.
        assertEquals("Card 900 12.5 Cafe", expense.getAccount() + " " + expense.getSumValue() + " " + expense.getDescription());
        assertEquals("Card 900", saved.getTemplates().get(0).getAccount());
        // The new account's balance of 100 comes from the Balance part of the message.
        assertEquals(100.0, saved.getAccountBal("Card 900", true).doubleValue(), 0.001);
        assertEquals("These accounts were created:\nCard 900, Balance: 100.00",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
