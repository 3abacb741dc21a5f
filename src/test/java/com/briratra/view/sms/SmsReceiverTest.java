package com.briratra.view.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.service.SyncService;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.Block;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.settings.SettingsService;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.accounting.flow.ProfitPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private static void receiveSms(String body) {
        AppStart.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {SmsFixtures.pdu(SmsFixtures.SENDER, body)}));
        ShadowLooper.idleMainLooper();
    }

    /** An SMS matching a template becomes an expense, and the account gets the SMS's balance. */
    @Test
    public void receivedSmsBecomesExpense() throws Exception {
        SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense);
        receiveSms(SmsFixtures.SMS);

        assertEquals(Collections.singletonList("12.5 Cafe"), SmsFixtures.expenses());
        assertEquals(100.0, SmsFixtures.reload().getAccountBal("Cash", true).doubleValue(), 0.001);
    }

    /** A place right before the sum ends where the sum's digits begin. */
    @Test
    public void placeRightBeforeTheSumEndsAtTheSum() throws Exception {
        SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense);
        DataFile file = DataFile.getInstance(AppStart.app());
        file.addTemplate(new DataSmsTemplate(FlowType.Expense, SmsFixtures.SENDER, "Shop", Block.TagFixBegin
                + "Card *1234 purchase at " + Block.TagFixEnd + Block.TagPlace + Block.TagSum
                + Block.TagFixBegin + " RUB" + Block.TagFixEnd, "Cash", null, null, -1));
        file.saveAndUpdate(AppStart.app());
        receiveSms("Card *1234 purchase at Cafe 12.50 RUB");

        assertEquals(Collections.singletonList("12.5 Cafe "), SmsFixtures.expenses()); // the space stays with the place
    }

    /** A macro's message is parsed like an SMS; the same text arriving as an SMS is not added twice. */
    @Test
    public void externalMessageBecomesExpenseOnce() throws Exception {
        SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense);
        AppStart.app().sendBroadcast(new Intent("com.mofix.external_msg").putExtra("msg", SmsFixtures.SMS));
        ShadowLooper.idleMainLooper();
        receiveSms(SmsFixtures.SMS);

        assertEquals(Collections.singletonList("12.5 Cafe"), SmsFixtures.expenses());
    }

    /** With "sms_start" on nothing is written; the app opens on the Income page, filled in. */
    @Test
    public void smsStartOpensPrefilledPage() throws Exception {
        SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Profit);
        new SettingsService(AppStart.app()).setSmsStart(true);
        receiveSms(SmsFixtures.SMS);

        assertEquals(0, SmsFixtures.reload().getRecords(FlowType.Profit).size());
        Intent opened = shadowOf(AppStart.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity activity = AppStart.launch(opened).get();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tab_profit),
                activity.getSupportActionBar().getSelectedTab().getTag());
        View page = SmsFixtures.selectPage(activity, R.string.tab_profit, ProfitPage.class).getView();
        assertEquals("12.50", ((TextView) page.findViewById(R.id.edit_sum)).getText().toString());
        assertEquals("Cafe", ((TextView) page.findViewById(R.id.edit_descr)).getText().toString());
    }

    /** With auto-sync and no network: SyncService's worker adds the record to the local file. */
    @Test
    public void smsWithAutoSyncOfflineIsAddedLocally() throws Exception {
        SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense);
        new CloudSettings(AppStart.app()).setAutoSyncSetting(CloudType.Dropbox, true);
        ConnectivityManager network = (ConnectivityManager) AppStart.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        receiveSms(SmsFixtures.SMS);

        Intent command = shadowOf(AppStart.app()).getNextStartedService();
        assertEquals(SyncService.class.getName(), command.getComponent().getClassName());
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, command).create();
        service.startCommand(0, 1);
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++)
            Thread.sleep(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(Collections.singletonList("12.5 Cafe"), SmsFixtures.expenses());
    }
}
