/*
 * Drives MainActivity through Robolectric on a fresh storage folder mounted before each test. The
 * tests cover the tab order, the storage-permission refusal paths, creating and re-reading the
 * data file, and the password prompt on resume. They also cover the conflict message when a
 * certain package is installed, the rate prompt, and the options menu. clickLatest presses a
 * button on the newest alert dialog, idles the main looper, and returns that dialog so its message
 * can still be read afterwards.
 */
package com.briratra.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.settings.SettingsService;
import com.briratra.view.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Each test gets its own empty folder as storage before any activity starts.
     */
    @Before
    public void mount() {
        AppStart.mountStorage(storage.getRoot());
    }

    /**
     * A launcher intent for MainActivity, used with AppStart.launch where a test needs the
     * start-up path that shows dialogs.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppStart.app(), MainActivity.class);
    }

    private static AlertDialog clickLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startShowsTheTabsWithExpenseSelected() {
        MainActivity activity = AppStart.start().get();
        ActionBar bar = activity.getSupportActionBar();
        List<Object> tags = new ArrayList<>();
        // Collects tab tags in bar order, so the assertion checks both which tabs exist and their
        // order, with the expense tab first.
        for (int i = 0; i < bar.getTabCount(); i++) tags.add(bar.getTabAt(i).getTag().toString());
        List<Object> expected = new ArrayList<>();
        for (int id : new int[]{R.string.tab_expense, R.string.tab_profit, R.string.tab_transfer,
                R.string.tab_debt, R.string.tab_history, R.string.tab_cloud, R.string.tab_sms, R.string.tab_reports})
            expected.add(activity.getString(id));
        assertEquals(expected, tags);
        assertEquals(0, bar.getSelectedNavigationIndex());
    }

    @Test
    public void decliningTheStoragePermissionClosesTheApp() {
        MainActivity activity = AppStart.launch(launcher()).get();
        // Declining the app's permission request dialog brings up the storage error dialog.
        // Confirming that dialog finishes the activity.
        AlertDialog request = clickLatest(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.permission_write_request), message(request));
        assertEquals(activity.getString(R.string.storage_permission_error),
                message(clickLatest(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(activity.isFinishing());

        // OK in the app's dialog, then "deny" in the system's
        MainActivity second = AppStart.launch(launcher()).get();
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK asks the system for exactly one permission, write access to external
        // storage.
        String[] asked = shadowOf(second).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // The system's answer is delivered by hand as a refusal, using the request code the
        // activity sent.
        second.onRequestPermissionsResult(shadowOf(second).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertTrue(second.isFinishing());
        // Refusing the permission means no data file is created.
        assertFalse(AppStart.dataFile().exists());
    }

    @Test
    public void firstStartCreatesTheDataFileAndLaterStartsOpenIt() throws Exception {
        AppStart.start();
        DataFile dataFile = DataFile.getInstance(AppStart.app());
        // A first start creates a data file holding only the Cash account.
        assertEquals(Arrays.asList("Cash"), dataFile.getAccountNames());
        dataFile.addAccount("Bank", 5);
        dataFile.save(AppStart.app());

        // The same folder is mounted again and the app restarted, so Bank can only come from the
        // file saved above.
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        assertEquals(Arrays.asList("Cash", "Bank"), DataFile.getInstance(AppStart.app()).getAccountNames());
    }

    @Test
    public void passwordIsDemandedOnResume() {
        ActivityController<MainActivity> controller = AppStart.start();
        // The password is set after start-up, so only the following resume asks for it.
        new SettingsService(AppStart.app()).setPassword("1234");
        controller.pause().resume();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.enter_password_dialog), shadowOf(ask).getTitle());
        ((EditText) shadowOf(ask).getView()).setText("0000");
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password replaces the prompt with a new dialog instead of closing it, and the
        // activity keeps running.
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        ((EditText) shadowOf(again).getView()).setText("1234");
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertFalse(again.isShowing());
        assertFalse(controller.get().isFinishing());

        // The password is asked on every resume; pressing the negative button finishes the
        // activity.
        controller.pause().resume();
        clickLatest(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void installedProVersionShowsTheConflictMessage() {
        AppStart.start();
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.mofix.pro";
        // Registers a package under that name with the package manager before the second launch,
        // which is what the conflict check sees.
        shadowOf(AppStart.app().getPackageManager()).installPackage(pro);
        MainActivity activity = AppStart.launch(launcher()).get();
        Fragment message = activity.getSupportFragmentManager().findFragmentByTag("res_dialog");
        // The conflict message is shown through a fragment tagged "res_dialog", which takes the
        // string id under "message_to_show".
        assertEquals(R.string.conflict_version_message, message.getArguments().getInt("message_to_show"));
    }

    @Test
    public void ratePromptOpensTheStorePageAfterFiveDays() {
        AppStart.start();
        AppStart.app().getSharedPreferences("mofix_private", 0).edit()
                .putLong("rate_offer_date", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit();
        MainActivity activity = AppStart.launch(launcher()).get();
        assertEquals(activity.getString(R.string.rate_message), message(clickLatest(AlertDialog.BUTTON_POSITIVE)));
        // The positive button opens the store page for this package by its market URI.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.briratra", market.getDataString());
        // After the prompt is accepted, "checkRate" is stored as false.
        assertFalse(AppStart.app().getSharedPreferences("mofix_private", 0).getBoolean("checkRate", true));
    }

    @Test
    public void mainMenuOpensSettingsAndTheShareLink() {
        MainActivity activity = AppStart.start().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_help).isVisible()); // help pages exist only for Russian files
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertNotNull(share.getData());
    }

    @Test
    @Config(qualifiers = "ru")
    public void firstStartOnARussianDeviceShowsTheHelpItem() {
        MainActivity activity = AppStart.start().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_help).isVisible());
    }
}
