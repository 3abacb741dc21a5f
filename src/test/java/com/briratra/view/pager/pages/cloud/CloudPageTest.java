/*
 * Exercises the Cloud tab's provider toggles, the sign-in hand-off and periodic sync. Each test
 * calls openCloudTab first, which fills the shared controller and page fields. The tests then
 * click views on the page and read what the activity or the application started. The second test
 * also delivers a sign-in redirect back to the activity and runs the started sync service to see
 * its foreground notification.
 */
package com.briratra.view.pager.pages.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.cloud.job.SyncJob;
import com.briratra.model.cloud.service.SyncService;
import com.briratra.view.main.MainActivity;
import com.evernote.android.job.JobManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** On the Cloud tab, up to the hosts this machine lacks. */
@RunWith(RobolectricTestRunner.class)
public class CloudPageTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private View page;

    /**
     * Selects the tab tagged Cloud and idles the looper so that its fragment is attached; page
     * stays null if no CloudPage is found.
     */
    private void openCloudTab() {
        AppStart.mountStorage(storage.getRoot());
        controller = AppStart.start();
        ActionBar bar = controller.get().getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++)
            if ("Cloud".equals(bar.getTabAt(i).getTag()))
                bar.selectTab(bar.getTabAt(i));
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof CloudPage)
                page = fragment.getView();
    }

    /**
     * Only the provider toggles are read through this helper, since it casts the view to
     * ToggleButton.
     */
    private boolean isChecked(int id) {
        return ((ToggleButton) page.findViewById(id)).isChecked();
    }

    @Test
    public void dropboxLoginHandsOverToDropboxAndOnlyDropboxOffersTheArchive() {
        openCloudTab();
        View archive = page.findViewById(R.id.buttonShowArchive);
        page.findViewById(R.id.yandexToggleButton).performClick();
        assertTrue(isChecked(R.id.yandexToggleButton));
        // The archive button is hidden for Yandex and shows again once Dropbox is chosen.
        assertEquals(View.INVISIBLE, archive.getVisibility());

        // no Play services here: Drive is disabled and a tap on it selects Dropbox
        assertFalse(page.findViewById(R.id.gdriveToggleButton).isEnabled());
        page.findViewById(R.id.gdriveToggleButton).performClick();
        // Only Dropbox ends up checked.
        assertTrue(isChecked(R.id.dropboxToggleButton));
        assertFalse(isChecked(R.id.yandexToggleButton) || isChecked(R.id.gdriveToggleButton));
        assertEquals(View.VISIBLE, archive.getVisibility());

        page.findViewById(R.id.cloud_button_login_logout).performClick();
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.dropbox.core.android.AuthActivity", auth.getComponent().getClassName());
    }

    @Test
    public void periodicSyncSchedulesTheJobAndStartsTheForegroundService() {
        openCloudTab();
        page.findViewById(R.id.yandexToggleButton).performClick();
        CheckBox periodic = page.findViewById(R.id.cloud_checkbox_periodical_sync);
        periodic.performClick();
        // Before sign-in the checkbox refuses to stay checked and no sync job is scheduled.
        assertFalse("not connected: refused", periodic.isChecked());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(SyncJob.SyncTag).isEmpty());

        page.findViewById(R.id.cloud_button_login_logout).performClick(); // the browser signs in
        // The sign-in request's state parameter is copied into the redirect URI below, which is
        // delivered to the activity as a new intent carrying an access token.
        String state = shadowOf(controller.get()).getNextStartedActivity().getData().getQueryParameter("state");
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mofixyandex://auth#access_token=t1&token_type=bearer&state=" + state)));
        ShadowLooper.idleMainLooper();
        periodic.performClick();
        assertTrue(periodic.isChecked());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(SyncJob.SyncTag).size());
        // Checking the box both schedules one job under SyncJob.SyncTag and starts SyncService
        // with this action.
        Intent start = shadowOf(AppStart.app()).getNextStartedService();
        assertEquals("StartPeriodicalSync", start.getStringExtra("action_to_perform"));
        // Runs the service with the captured intent, flags 0 and start id 1, so it handles the
        // action as if the system had started it.
        Service service = Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1).get();
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());

        // Unchecking the box cancels the scheduled job.
        periodic.performClick();
        assertTrue(JobManager.instance().getAllJobRequestsForTag(SyncJob.SyncTag).isEmpty());
    }
}
