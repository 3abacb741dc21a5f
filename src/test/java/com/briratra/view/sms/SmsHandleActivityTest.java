package com.briratra.view.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.SparseArray;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.sms.Sms;
import com.briratra.stubs.SmsInboxProvider;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.sms.SmsPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmsHandleActivityTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /** The selected old SMS are parsed into records; the handled one is deselected, the other stays. */
    @Test
    public void selectedSmsAreHandled() throws Exception {
        SmsInboxProvider inbox = Robolectric.setupContentProvider(SmsInboxProvider.class, SmsInboxProvider.AUTHORITY);
        inbox.addSms(SmsFixtures.SENDER, "Your code is 1234", 1000);
        inbox.addSms(SmsFixtures.SENDER, SmsFixtures.SMS, 2000);
        MainActivity main = SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense).get();
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        SmsFixtures.selectPage(main, R.string.tab_sms, SmsPage.class).getView()
                .findViewById(R.id.buttonHandleSms).performClick();

        SmsHandleActivity screen = Robolectric.buildActivity(SmsHandleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        screen.list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen.findViewById(R.id.buttonHandleSelectedSms).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("12.5 Cafe"), SmsFixtures.expenses());
        SparseArray<SparseArray<Sms>> left = ((SelectableSmsAdapter) screen.list.getExpandableListAdapter()).getSelectedSms();
        assertEquals(1, left.valueAt(0).size());
        assertEquals("Your code is 1234", left.valueAt(0).valueAt(0).getBody());
    }
}
