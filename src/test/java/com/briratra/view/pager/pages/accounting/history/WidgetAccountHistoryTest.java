/*
 * Drives the widget's account click from start to finish. It seeds a workbook with a Cash expense
 * and a Card expense, then waits for the background account cache. It sends EventsHandler the
 * click broadcast for Card and opens MainActivity with the intent the receiver started. Finally it
 * checks that History shows only Card's record.
 */
package com.briratra.view.pager.pages.accounting.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.account.AccountsCache;
import com.briratra.view.EventsHandler;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;

/** The widget's account row click opens History filtered to that account. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAccountHistoryTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void accountClickOpensHistoryOfThatAccount() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        DataFile file = DataFile.getInstance(AppStart.app());
        file.addAccount("Card", 0);
        file.addExpense(Calendar.getInstance(), "100", file.getExpenseCats().get(0), "bread", "Cash", new ArrayList<>());
        file.addExpense(Calendar.getInstance(), "10", file.getExpenseCats().get(1), "fuel", "Card", new ArrayList<>());
        file.saveAndUpdate(AppStart.app()); // caches the accounts in the background
        // Polls the cache up to 100 times, 50 ms apart, which is about five seconds, until it
        // holds at least two accounts, so the broadcast is sent only after both accounts are
        // cached.
        for (int i = 0; i < 100 && new AccountsCache(AppStart.app()).loadAllAccounts().size() < 2; i++)
            Thread.sleep(50);
        // The second account is taken as Card; the button text asserted below confirms that the
        // filter landed on it.
        int cardId = file.getAccounts().get(1).getId();

        AppStart.app().sendBroadcast(new Intent(AppStart.app(), EventsHandler.class)
                .setAction(EventsHandler.ActionOnClick).putExtra(EventsHandler.AccountId, cardId));
        // Runs the queued broadcast so that EventsHandler has started its activity before the
        // started-activity queue is read.
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(AppStart.app()).getNextStartedActivity();
        MainActivity activity = AppStart.launch(open).get();
        ShadowLooper.idleMainLooper();

        // Index 4 is the History tab in the default tab order, and a single list item means the
        // Cash expense was filtered out.
        assertEquals(4, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Card", ((Button) activity.findViewById(R.id.history_button_accounts)).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.history_list)).getAdapter().getItemCount());
    }
}
