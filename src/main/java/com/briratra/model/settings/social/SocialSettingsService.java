/*
 * Decides when to show a share prompt, using values stored through the PayedSettings base.
 * Construction records the first-run time and the share reference time, each only if it is not
 * stored yet, with -1 meaning absent. The prompt is due only while its status is WasNotDone and
 * getRemainingDays for the share time over a 5-day period is negative. Showing or cancelling the
 * prompt stops further prompts, and prolonging it restarts the wait from now.
 */
package com.briratra.model.settings.social;

import android.content.Context;

import com.briratra.model.settings.PayedSettings;

import java.util.Calendar;

public class SocialSettingsService extends PayedSettings {

    private static final int ShareMaximumPeriod = 5;

    private static final String FirstRunDate = "first_run_data";
    private static final String ShareStatusKey = "share_status";
    private static final String ShareDateKey = "share_date";

    public SocialSettingsService(Context context) {
        super(context);
        saveFirstRunDate();
        initShareDialogSettings();
    }

    public void cancelShareDialog() {
        setStatus(ShareStatusKey, JobStatus.WasCanceled);
    }

    /**
     * The status is stored as an int: 0 is WasNotDone, 1 is WasCanceled, and any other value is
     * WasDone; a missing key reads as 0.
     */
    private JobStatus getStatus(String key) {
        int statusCode = getInt(key, 0);
        return statusCode == 0 ?
                JobStatus.WasNotDone
                :
                statusCode == 1 ?
                        JobStatus.WasCanceled
                        :
                        JobStatus.WasDone;
    }

    /**
     * Only the first construction sets the reference time, so the countdown does not restart with
     * every new instance.
     */
    private void initShareDialogSettings() {
        long value = getLong(ShareDateKey, -1);
        if (value != -1)
            return;

        resetShareDate();
    }

    public long getShareRemainingDays() {
        return getRemainingDays(ShareDateKey, ShareMaximumPeriod);
    }

    public boolean needToShowShareDialog() {
        if (getStatus(ShareStatusKey) != JobStatus.WasNotDone)
            return false;

        return getShareRemainingDays() < 0;
    }

    public void prolongShareDialog() {
        setStatus(ShareStatusKey, JobStatus.WasNotDone);
        resetShareDate();
    }

    public void shareDialogWasShowed() {
        setStatus(ShareStatusKey, JobStatus.WasDone);
    }

    private void resetShareDate() {
        Calendar calendar = Calendar.getInstance();
        putLong(ShareDateKey, calendar.getTimeInMillis());
    }

    private void saveFirstRunDate() {
        long value = getLong(FirstRunDate, -1);
        if (value != -1)
            return;

        Calendar calendar = Calendar.getInstance();
        putLong(FirstRunDate, calendar.getTimeInMillis());
    }

    /**
     * The codes must match getStatus; a null status writes nothing.
     */
    private void setStatus(String key, JobStatus status) {
        if (status == JobStatus.WasNotDone)
            putInt(key, 0);
        else if (status == JobStatus.WasCanceled)
            putInt(key, 1);
        else if (status == JobStatus.WasDone)
            putInt(key, 2);
    }
}
