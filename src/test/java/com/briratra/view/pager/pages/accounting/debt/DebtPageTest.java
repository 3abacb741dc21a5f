/*
 * Tests recording a debt from the Debt tab's form. One test checks that saving is refused until a
 * subject is set. It then fills the subject from a picked contact and checks the saved row. The
 * other checks that with two unpaid debts already saved, opening a third form shows the pro-only
 * message instead.
 */
package com.briratra.view.pager.pages.accounting.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.stubs.ContactsProvider;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Record a debt, with the contact pick and the free version's limit. */
@RunWith(RobolectricTestRunner.class)
public class DebtPageTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The caller must mount storage first; navigation item 3 is the Debt tab.
     */
    private MainActivity openDebtTab() {
        MainActivity activity = AppStart.start().get();
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reloads the workbook so the check sees what was written.
     */
    private static List<Debt> savedDebts() throws Exception {
        DataFile.reloadDataFile(AppStart.app());
        return DataFile.getInstance(AppStart.app()).getDebtSheet().getAllRecords();
    }

    @Test
    public void lendToPickedContactIsWrittenToTheDebtSheet() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        // A stub contacts provider is registered under the contacts authority; the returned URI is
        // what the pick result will carry.
        Uri contact = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
                .addContact("Ivan Petrov");
        MainActivity activity = openDebtTab();
        // The lend toggle shows the debt form inside the container frgmCont.
        activity.findViewById(R.id.toggleButtonLend).performClick();
        ShadowLooper.idleMainLooper();
        View form = activity.findViewById(R.id.frgmCont);
        ((EditText) form.findViewById(R.id.edit_sum)).setText("250");

        // No subject: nothing is written, a toast asks for one.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.debt_subject_not_set_error), ShadowToast.getTextOfLatestToast());
        assertTrue(savedDebts().isEmpty());

        // The subject button starts a contact pick for a result. Handing back the contact URI with
        // RESULT_OK lets the page read the name into the subject field.
        form.findViewById(R.id.buttonEditSubject).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowLooper.idleMainLooper();
        assertEquals("Ivan Petrov", ((EditText) form.findViewById(R.id.editTextDebtSubject)).getText().toString());

        // Account was never set, so the saved debt carries the default Cash.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ShadowLooper.idleMainLooper();
        List<Debt> debts = savedDebts();
        assertEquals(1, debts.size());
        assertEquals(DebtType.ILent, debts.get(0).getDebtType());
        assertEquals("Ivan Petrov", debts.get(0).getSubject());
        assertEquals(250, debts.get(0).getSumValue(), 0.001);
        assertEquals("Cash", debts.get(0).getAccount());
    }

    @Test
    public void thirdUnpaidDebtShowsTheRestrictionDialog() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        DataFile file = DataFile.getInstance(AppStart.app());
        file.addDebt(DebtType.ILent, "10", Calendar.getInstance(), Calendar.getInstance(), "A", null, "Cash");
        file.addDebt(DebtType.IBorrowed, "20", Calendar.getInstance(), Calendar.getInstance(), "B", null, "Cash");
        file.saveAndUpdate(AppStart.app());

        MainActivity activity = openDebtTab();
        activity.findViewById(R.id.toggleButtonBorrow).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.only_in_pro_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The form never opened, so its subject field is absent.
        assertNull(activity.findViewById(R.id.editTextDebtSubject));
    }
}
