/*
 * Starts MainActivity several times while LocalServerProcess answers the version query with a
 * given latest.version. It checks both the offer_update dialog and the last-check key in default
 * shared preferences. A first start without a server records no check, so the check stays due; a
 * check that gets an answer sets the key, and the next start then asks nothing. A newer version
 * brings up the offer, whose positive button opens the store page. With latest.version set to 1
 * there is no offer, but the check is still recorded.
 */
package com.briratra.model.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.briratra.AppStart;
import com.briratra.stubs.LocalServerProcess;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity's start asks the version server and offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * The preference key the check writes; while it is present, a start does not ask the server
     * again.
     */
    private static final String LastCheck = "version_check_last_date";

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppStart.app());
    }

    /** Runs the main looper until the check thread's answer has been handled. */
    private static DialogFragment awaitCheck(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !prefs().contains(LastCheck); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("offer_update");
    }

    @Test
    public void newerVersionIsOfferedOnlyWhenDue() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        // the first start's check found no server: nothing offered, the check stays due
        try (LocalServerProcess server = new LocalServerProcess(storage.newFolder("srv"),
                "latest.version=99")) {
            MainActivity activity = AppStart.start().get();
            DialogFragment offer = awaitCheck(activity);
            assertNotNull("update offered", offer);
            AlertDialog dialog = (AlertDialog) offer.getDialog();
            // The message is built from the version number the server returned.
            assertEquals("Version 99 is available", shadowOf(dialog).getMessage().toString());
            // The positive button must start an activity for the app's store page.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=com.briratra", market.getDataString());

            // checked today: the next start does not ask again
            activity = AppStart.start().get();
            // There is no key change to wait for here, so a fixed one-second pause gives any check
            // time to answer before the test asserts that no offer appeared.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("offer_update"));
        }
        try (LocalServerProcess server = new LocalServerProcess(storage.newFolder("srv2"),
                "latest.version=1")) {
            // Removing the key makes the check due again for the next start.
            prefs().edit().remove(LastCheck).commit();
            MainActivity activity = AppStart.start().get();
            assertNull("same version: silent", awaitCheck(activity));
            // The silent result is still recorded as a done check.
            assertTrue(prefs().contains(LastCheck));
        }
    }
}
