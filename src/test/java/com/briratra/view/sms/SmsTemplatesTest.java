package com.briratra.view.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.stubs.SmsInboxProvider;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.sms.ActivityEditTemplate;
import com.briratra.view.pager.pages.sms.SmsPage;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsTemplatesTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> templates() throws Exception {
        List<String> result = new ArrayList<>();
        for (DataSmsTemplate template : SmsFixtures.reload().getTemplates())
            result.add(template.getName() + " " + template.getSender() + " " + template.getAccount());
        return result;
    }

    private static void mark(ActivityNewTemplate screen, int start, int end, int button) {
        ((EditText) screen.findViewById(R.id.text_sms)).setSelection(start, end);
        screen.findViewById(button).performClick();
    }

    /** An inbox SMS is picked, its parts are marked, and the template row is saved. */
    @Test
    public void newTemplateFromInboxSms() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        Robolectric.setupContentProvider(SmsInboxProvider.class, SmsInboxProvider.AUTHORITY)
                .addSms(SmsFixtures.SENDER, SmsFixtures.SMS, 1000);
        MainActivity activity = AppStart.start().get();
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        SmsFixtures.selectPage(activity, R.string.tab_sms, SmsPage.class).getView()
                .findViewById(R.id.sms_button_new_template).performClick();
        pick(0);

        ActivitySmsList list = Robolectric.buildActivity(ActivitySmsList.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        list.list.expandGroup(0);
        list.list.performItemClick(null, 1, 0);
        ActivityNewTemplate screen = Robolectric.buildActivity(ActivityNewTemplate.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        mark(screen, 9, 14, R.id.button_summ);
        mark(screen, 0, 14, R.id.button_fix);            // covers the sum: it can be marked again
        assertTrue(screen.findViewById(R.id.button_summ).isEnabled());
        mark(screen, 0, 9, R.id.button_fix);             // "Purchase "
        mark(screen, 9, 14, R.id.button_summ);           // "12.50"
        mark(screen, 14, 22, R.id.button_fix);           // " RUB at "
        mark(screen, 22, 26, R.id.button_place);         // "Cafe"
        mark(screen, 26, 36, R.id.button_fix);           // ". Balance "
        mark(screen, 36, 42, R.id.buttonBalance);        // "100.00"
        ((EditText) screen.findViewById(R.id.edit_name)).setText("Card");
        screen.findViewById(R.id.button_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("Card 900 Cash"), templates());
        DataSmsTemplate saved = SmsFixtures.reload().getTemplates().get(0);
        assertEquals(FlowType.Expense, saved.getType());
        TemplateData parsed = saved.getTemplateData(SmsFixtures.SMS);
        assertEquals("12.5 Cafe 100.0", parsed.getSum() + " " + parsed.getPlace() + " " + parsed.getBalance());
    }

    /** Taps the template row, picks delete, edit or copy; an edit screen opened gets the name and is saved. */
    private static void onRow(ActivityController<MainActivity> main, int row, int action, String name) {
        SmsPage page = SmsFixtures.selectPage(main.get(), R.string.tab_sms, SmsPage.class);
        RecyclerView rows = page.getView().findViewById(R.id.smsList);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        pick(action);
        if (name != null) {
            main.pause().stop();
            ActivityEditTemplate edit = Robolectric.buildActivity(ActivityEditTemplate.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.edit_name)).setText(name);
            shadowOf(edit).clickMenuItem(R.id.menu_save);
            ShadowLooper.idleMainLooper();
            assertTrue(edit.isFinishing());
            main.restart().start().resume();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Edit, copy and delete from the SMS tab's template list. */
    @Test
    public void editCopyAndDeleteTemplate() throws Exception {
        ActivityController<MainActivity> main = SmsFixtures.startWithTemplate(storage.getRoot(), FlowType.Expense);
        onRow(main, 0, 1, "Card 2");
        assertEquals(Arrays.asList("Card 2 900 Cash"), templates());
        onRow(main, 0, 2, "Copy");
        assertEquals(Arrays.asList("Card 2 900 Cash", "Copy 900 Cash"), templates());
        onRow(main, 0, 0, null);
        assertEquals(Arrays.asList("Copy 900 Cash"), templates());
    }
}
