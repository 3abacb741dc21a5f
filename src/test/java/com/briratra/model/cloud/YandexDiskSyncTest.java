/*
 * Drives the whole cloud flow through the UI of a Robolectric-hosted MainActivity. The Cloud
 * page's login button must launch a browser intent, and a LocalServerProcess rooted in a temporary
 * folder answers that sign-in URL and receives uploads under the folder. The redirect it returns
 * is fed back to the activity as a new intent. With the session live, the test pushes a changed
 * data file up, puts the local template back and pulls the cloud copy down, then turns on
 * auto-sync and checks that saving an expense uploads the file. Each helper pumps the main looper,
 * because tab changes, clicks and toasts are handled only when it runs.
 */
package com.briratra.model.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.stubs.LocalServerProcess;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.view.pager.pages.cloud.CloudPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

/** Yandex Disk sign-in from the Cloud tab, the tab's sync up and down, auto-sync. */
@RunWith(RobolectricTestRunner.class)
public class YandexDiskSyncTest {
    /**
     * Each test gets its own root, which mountStorage hands to the app, so the data file and the
     * server folder start fresh.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Selects the action-bar tab whose tag equals tab, then returns the view of the first attached
     * fragment of the given class. It throws AssertionError when none matches, for example on a
     * wrong tag or a page that was never created.
     */
    private static View selectPage(MainActivity activity, String tab, Class<?> type) {
        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++)
            if (tab.equals(bar.getTabAt(i).getTag()))
                bar.selectTab(bar.getTabAt(i));
        // The tab switch attaches the page fragment only once queued main-thread work runs.
        ShadowLooper.idleMainLooper();
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(page))
                return page.getView();
        throw new AssertionError("no page " + tab);
    }

    /** Presses sync and waits for the upload that ends it. */
    private static void sync(View page) throws InterruptedException {
        // Clearing toasts first keeps an upload-completed toast left by an earlier sync from
        // ending the wait early.
        ShadowToast.reset();
        page.findViewById(R.id.cloud_button_synch).performClick();
        awaitUpload();
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, for the latest toast to equal the
     * upload-completed text. It idles the main looper each round so that work posted to the main
     * thread, such as the toast, actually runs. The final assert reports the last toast if time
     * runs out.
     */
    private static void awaitUpload() throws InterruptedException {
        String uploaded = AppStart.app().getString(R.string.cloud_sync_completed_u);
        for (int i = 0; i < 300 && !uploaded.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(uploaded, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInSyncAndAutoSyncCarryTheDataFile() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        ActivityController<MainActivity> controller = AppStart.start();
        MainActivity activity = controller.get();
        File dataFile = AppStart.dataFile();
        // The untouched file's bytes, written back later to discard the local change.
        byte[] template = Files.readAllBytes(dataFile.toPath());
        View page = selectPage(activity, "Cloud", CloudPage.class);
        // Chooses Yandex Disk as the provider, so the login button starts its browser sign-in.
        page.findViewById(R.id.yandexToggleButton).performClick();
        Button login = page.findViewById(R.id.cloud_button_login_logout);
        login.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("oauth.yandex.ru", browser.getData().getHost());

        File serverDir = storage.newFolder("server");
        try (LocalServerProcess server = new LocalServerProcess(serverDir)) {
            // the browser signs in and follows the redirect back to the app
            HttpsURLConnection signIn = (HttpsURLConnection) new URL(browser.getDataString()).openConnection();
            // Redirects are not followed, so the Location header of the first response can be
            // read.
            signIn.setInstanceFollowRedirects(false);
            String redirect = signIn.getHeaderField("Location");
            // The redirect must go to the app's own scheme with the token in the fragment;
            // newIntent hands it to the running activity as the browser would.
            assertTrue(redirect, redirect.startsWith("mofixyandex://auth#access_token="));
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
            ShadowLooper.idleMainLooper();
            // The logout label is the visible sign that the token was accepted.
            assertEquals(activity.getString(R.string.cloud_logout), login.getText().toString());

            DataFile data = DataFile.getInstance(activity);
            data.addAccount("Card", 0);
            data.saveAndUpdate(activity);
            sync(page);
            byte[] withCard = Files.readAllBytes(dataFile.toPath());
            // The upload lands under disk/app in the server folder, byte for byte equal to the
            // local file.
            assertArrayEquals(withCard, Files.readAllBytes(new File(serverDir, "disk/app/mofix.xlsx").toPath()));

            // the local file goes back to the template; the next sync brings the cloud's copy
            Files.write(dataFile.toPath(), template);
            // Reloading makes the in-memory DataFile reflect the template again, as the next
            // assert checks.
            DataFile.reloadDataFile(activity);
            assertFalse(DataFile.getInstance(activity).getAccountNames().contains("Card"));
            // This sync must bring the cloud copy down: afterwards the local file equals the bytes
            // uploaded earlier and Card is back.
            sync(page);
            assertArrayEquals(withCard, Files.readAllBytes(dataFile.toPath()));
            assertTrue(DataFile.getInstance(activity).getAccountNames().contains("Card"));

            // auto-sync: an expense saved on the Expense page goes up with the file
            page.findViewById(R.id.cloud_checkbox_auto_synch).performClick();
            View expensePage = selectPage(activity, "Expense", ExpensePage.class);
            ((EditText) expensePage.findViewById(R.id.edit_sum)).setText("12.5");
            // Clears toasts so awaitUpload sees only the upload caused by this save.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.menu_save);
            awaitUpload();
            assertEquals(1, DataFile.getInstance(activity).getRecords(FlowType.Expense).size());
            assertArrayEquals(Files.readAllBytes(dataFile.toPath()),
                    Files.readAllBytes(new File(serverDir, "disk/app/mofix.xlsx").toPath()));
        }
        // The Cloud page view is looked up again after visiting the Expense page; logging out must
        // switch the label back to login.
        login = selectPage(activity, "Cloud", CloudPage.class).findViewById(R.id.cloud_button_login_logout);
        login.performClick();
        assertEquals(activity.getString(R.string.cloud_login), login.getText().toString());
    }
}
