/*
 * Holds the constants and helpers the SMS tests share. These are a sender, a message and a
 * template that matches it, a start-up that stores the template in the workbook, tab selection,
 * reading the saved expenses back and building a raw SMS PDU.
 */
package com.briratra.view.sms;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.data.xlsx.sheet.sms.Block;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.view.main.MainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A card template of the bank "900" and a message it matches, shared by the SMS tests. */
public final class SmsFixtures {
    public static final String SENDER = "900";
    public static final String SMS = "Purchase 12.50 RUB at Cafe. Balance 100.00";
    /**
     * Fixed text sits between the fix tags, and the sum, place and balance tags take the parts
     * between them, so SMS yields a sum of 12.50, the place Cafe and a balance of 100.00.
     */
    public static final String TEMPLATE = Block.TagFixBegin + "Purchase " + Block.TagFixEnd + Block.TagSum
            + Block.TagFixBegin + " RUB at " + Block.TagFixEnd + Block.TagPlace
            + Block.TagFixBegin + ". Balance " + Block.TagFixEnd + Block.TagBalance;

    private SmsFixtures() {
    }

    /** Starts the app on the given storage and puts the card template into its workbook. */
    public static ActivityController<MainActivity> startWithTemplate(File storage, FlowType type) throws Exception {
        AppStart.mountStorage(storage);
        ActivityController<MainActivity> controller = AppStart.start();
        MainActivity activity = controller.get();
        DataFile file = DataFile.getInstance(activity);
        // Ties SENDER and TEMPLATE to the Card account with the given record type, then writes the
        // workbook out.
        file.addTemplate(new DataSmsTemplate(type, SENDER, "Card", TEMPLATE, "Cash", null, null, -1));
        file.saveAndUpdate(activity);
        return controller;
    }

    /** Selects the tab with the given title and returns its page. */
    public static <T extends Fragment> T selectPage(MainActivity activity, int title, Class<T> type) {
        ActionBar bar = activity.getSupportActionBar();
        // Tabs are matched by tag against the title string resource; when none matches, the page
        // lookup below fails.
        for (int i = 0; i < bar.getTabCount(); i++)
            if (activity.getString(title).equals(bar.getTabAt(i).getTag()))
                bar.selectTab(bar.getTabAt(i));
        ShadowLooper.idleMainLooper();
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(page))
                return type.cast(page);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The workbook as saved on the storage. */
    public static DataFile reload() throws Exception {
        DataFile.reloadDataFile(AppStart.app());
        return DataFile.getInstance(AppStart.app());
    }

    /** "sum description" of every expense in the saved workbook. */
    public static List<String> expenses() throws Exception {
        List<String> result = new ArrayList<>();
        // Each expense must be a FlowRecord, and its sum prints as a double, so 12.50 gives "12.5
        // Cafe".
        for (Object record : reload().getRecords(FlowType.Expense))
            result.add(((FlowRecord) record).getSumValue() + " " + ((FlowRecord) record).getDescription());
        return result;
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender with a UCS-2 body. */
    public static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                   // no SMSC
        out.write(0x04);                   // SMS-DELIVER
        // The address length counts digits, not bytes: it is 3 for 900.
        out.write(sender.length());
        out.write(0x81);
        // Digits are written in swapped pairs, with F padding an odd count: 900 becomes 900F and
        // is written as 0x09 then 0xF0.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0x00);                   // protocol
        out.write(0x08);                   // UCS-2
        byte[] time = {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        out.write(time, 0, time.length);
        // UTF-16BE writes no byte order mark, and the length byte counts octets, so the body must
        // encode to at most 255 bytes; for example, "Hi" gives 4.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
