/*
 * Opens SettingsActivity over a running MainActivity and checks its preference screen. It checks
 * which entries exist and that the paid entries stay inert. It also checks that a tab order edited
 * in TabsOrderEditActivity is saved and rebuilds MainActivity's tabs, and that the
 * accounting-period dialog keeps the billing day between 1 and 28. The @Before method keeps the
 * main controller so that a test can pause and resume it, and it finds the MainPreferenceFragment
 * by its class-name tag. The helpers read preferences by key and click them with the looper idled.
 */
package com.briratra.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.settings.SettingsService;
import com.briratra.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private ActivityController<MainActivity> main;
    private SettingsActivity settings;
    private MainPreferenceFragment screen;

    @Before
    public void openSettings() {
        AppStart.mountStorage(storage.getRoot());
        main = AppStart.start();
        // setup drives the settings activity through create, start and resume; idling the looper
        // then runs pending work so that the fragment can be found by its tag.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        screen = (MainPreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(MainPreferenceFragment.class.getName());
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(settings);
    }

    /**
     * Returns null for a key the screen does not show, which the first test relies on.
     */
    private Preference pref(String key) {
        return screen.findPreference(key);
    }

    private void click(String key) {
        pref(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenOpensWithItsPreferences() {
        for (String key : new String[]{"buy_mofix_pro", "password", "restore_from_backup", "dark_theme",
                "tabs_order", "accounting_period", "sms_start", "accounts_visibility", "show_macros_info"})
            assertNotNull(key, pref(key));
        // The title carries the current value in brackets, which is 3 with the default settings.
        assertEquals(settings.getString(R.string.settings_auto_fill_count) + " (3)", pref("auto_fill_count").getTitle());
        assertNull(pref("cancel_subscription")); // not subscribed
        // The sale-receipt group is absent for the English data file used here, unlike the Russian
        // setup in SaleReceiptsPageTest.
        assertNull(pref("sale_receipts_group")); // English data file
    }

    @Test
    public void passwordAndRestoreNeedTheFullVersion() {
        Dialog before = ShadowDialog.getLatestDialog();
        for (String key : new String[]{"password", "restore_from_backup"}) {
            assertFalse(key, pref(key).isEnabled());
            // Calls the listener directly because Preference.performClick does nothing on a
            // disabled preference; the listener itself must then also refuse, so no dialog opens
            // and the password stays empty.
            pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        }
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("", new SettingsService(settings).getPassword());
    }

    @Test
    public void tabsOrderIsSavedAndTheTabsAreRebuilt() {
        click("tabs_order");
        // The click starts TabsOrderEditActivity, and its intent is replayed into an activity
        // built here.
        Intent edit = shadowOf(settings).getNextStartedActivity();
        TabsOrderEditActivity editor = Robolectric.buildActivity(TabsOrderEditActivity.class, edit).setup().get();
        // Moving position 1 to 0 puts Income above Expense.
        RecyclerView list = editor.findViewById(R.id.recyclerViewTabs);
        ((TabsSettingsAdapter) list.getAdapter()).onItemMove(1, 0); // drag Income above Expense
        ShadowLooper.idleMainLooper();
        // Clicking the row now at position 2 toggles Transfer off.
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // switch Transfer off
        editor.findViewById(R.id.buttonSaveTabs).performClick();
        assertTrue(editor.isFinishing());
        // Tabs are saved as JSON in preferences, and a disabled tab keeps its entry with
        // is_enabled set to false.
        assertTrue(prefs().getString("tabs_order", "").contains("\"is_enabled\":false"));

        // Pausing and resuming makes MainActivity rebuild its tabs from the saved order, so
        // Transfer is missing and Income comes first.
        main.pause().resume();
        ActionBar bar = main.get().getSupportActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) tabs.add(bar.getTabAt(i).getTag().toString());
        assertEquals(Arrays.asList("Income", "Expense", "Debts", "History", "Cloud", "SMS", "Reports"), tabs);
    }

    @Test
    public void accountingPeriodDialogClampsTheBillingDay() {
        SettingsService service = new SettingsService(settings);
        AlertDialog dialog = openPeriodDialog();
        EditText day = dialog.findViewById(R.id.billingDayText);
        // The field rewrites out-of-range input as it is set: 0 becomes 1 and 31 becomes 28.
        day.setText("0");
        assertEquals("1", day.getText().toString());
        day.setText("31");
        assertEquals("28", day.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(28, service.getBillingDay());
        assertEquals("Month", prefs().getString("accounting_period", ""));

        dialog = openPeriodDialog();
        RecyclerView periods = dialog.findViewById(R.id.recyclerView);
        // Choosing Week, the third row, hides the billing day field, and saving keeps the earlier
        // day of 28.
        periods.findViewHolderForAdapterPosition(2).itemView.performClick(); // Week
        assertEquals(View.GONE, dialog.findViewById(R.id.billingDayText).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Week", prefs().getString("accounting_period", ""));
        assertEquals(28, service.getBillingDay());
    }

    private AlertDialog openPeriodDialog() {
        click("accounting_period");
        DialogFragment fragment = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(AccountingPeriodDialog.class.getName());
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }
}
