/*
 * Reads and writes the cloud sync options in the default preferences through SettingsBase. The
 * cloud type returned by getCurrentSyncCloudType picks both the gateway built by the factory and
 * the per-cloud keys that the no-argument needToAutoSync and needToSyncBeforeClose read. The
 * periodic-sync setters pass their changes on to SyncJob. The last sync is only a stored
 * millisecond time that setLastSync writes and clearLastSync sets back to 0.
 */
package com.briratra.model.settings;

import android.app.Activity;
import android.content.Context;

import com.briratra.model.cloud.CloudGatewayFactory;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.ICloudGateway;
import com.briratra.model.cloud.job.SyncJob;

import java.util.Calendar;

/**
 * The cloud used for sync and its options. Auto-sync and sync before close are kept per cloud;
 * periodic sync and its period are shared by all clouds.
 */
public class CloudSettings extends SettingsBase {

    /**
     * Minutes, used until setSyncPeriod stores a value.
     */
    private static final int DefaultSyncPeriod = 60;

    private static final String SyncCloudType = "sync_cloud_type";
    /**
     * Per-cloud prefix: the enum name is appended, so the auto-sync flag for Dropbox is stored
     * under auto_sync_Dropbox.
     */
    private static final String AutoSync = "auto_sync_";
    private static final String SyncBeforeClose = "sync_before_close_";
    private static final String PeriodicalSync = "periodical_sync";
    private static final String SyncPeriod = "sync_period";
    private static final String LastSync = "last_sync";
    private static final String LastSelectedCloudTab = "last_selected_cloud_tab";

    public CloudSettings(Context context) {
        super(context);
    }

    public void clearLastSync() {
        putLong(LastSync, 0);
    }

    /**
     * The gateway matches the cloud type current at call time; isCloudGatewayActual tells whether
     * a gateway held by a caller still matches after setSyncType.
     */
    public ICloudGateway getCloudGateway(Activity activity, Context context, ICloudConnectionListener listener) {
        return CloudGatewayFactory.getCloudGateway(getCurrentSyncCloudType(), activity, context, listener);
    }

    /**
     * Dropbox when nothing or an unknown name is stored.
     */
    public CloudType getCurrentSyncCloudType() {
        CloudType cloudType = getCloudType(SyncCloudType);
        return cloudType == null ? CloudType.Dropbox : cloudType;
    }

    /**
     * An absent key reads as "", which valueOf rejects, so a missing key and an unknown stored
     * name both end in null.
     */
    private CloudType getCloudType(String key) {
        try {
            return CloudType.valueOf(getString(key, ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null when nothing or an unknown name is stored.
     */
    public CloudType getLastSelectedCloudTab() {
        return getCloudType(LastSelectedCloudTab);
    }

    /**
     * A time of 0 means there was no sync yet.
     */
    public Calendar getLastSync() {
        Calendar calendar = Calendar.getInstance();
        // An unset key gives 0, which is the epoch, set on a Calendar in the local time zone.
        calendar.setTimeInMillis(getLong(LastSync, 0));
        return calendar;
    }

    /**
     * In minutes.
     */
    public int getSyncPeriod() {
        return getInt(SyncPeriod, DefaultSyncPeriod);
    }

    public boolean isCloudGatewayActual(ICloudGateway cloudGateway) {
        return cloudGateway != null && cloudGateway.getType() == getCurrentSyncCloudType();
    }

    public boolean needToAutoSync() {
        return needToAutoSync(getCurrentSyncCloudType());
    }

    /**
     * Off for every cloud until setAutoSyncSetting turns it on.
     */
    public boolean needToAutoSync(CloudType cloudType) {
        return getBoolean(AutoSync + cloudType.name(), false);
    }

    public boolean needToSyncBeforeClose() {
        return needToSyncBeforeClose(getCurrentSyncCloudType());
    }

    public boolean needToSyncBeforeClose(CloudType cloudType) {
        return getBoolean(SyncBeforeClose + cloudType.name(), false);
    }

    public boolean needToSyncPeriodically() {
        return getBoolean(PeriodicalSync, false);
    }

    public void scheduleSyncJobIfNeeded() {
        // Does nothing while periodic sync is off.
        if (needToSyncPeriodically())
            SyncJob.scheduleSyncJob(context);
    }

    public void setAutoSyncSetting(CloudType cloudType, boolean value) {
        putBoolean(AutoSync + cloudType.name(), value);
    }

    public void setLastSelectedCloudTab(CloudType cloudType) {
        // Null is passed on and removes the key, so getLastSelectedCloudTab then returns null.
        putString(LastSelectedCloudTab, cloudType == null ? null : cloudType.name());
    }

    public void setLastSync() {
        putLong(LastSync, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * A change schedules or cancels the sync job at once.
     */
    public void setPeriodicalSyncSetting(boolean value) {
        // An unchanged value returns before scheduleSyncJob is called.
        if (value == needToSyncPeriodically()) return;
        // Stored before the job call, so needToSyncPeriodically already returns the new value
        // while that call runs.
        putBoolean(PeriodicalSync, value);
        SyncJob.scheduleSyncJob(context);
    }

    public void setSyncBeforeCloseSetting(CloudType cloudType, boolean value) {
        putBoolean(SyncBeforeClose + cloudType.name(), value);
    }

    /**
     * A change reschedules a running periodic sync with the new period.
     */
    public void setSyncPeriod(int minutes) {
        // An unchanged period leaves the job untouched.
        if (minutes == getSyncPeriod()) return;
        putInt(SyncPeriod, minutes);
        scheduleSyncJobIfNeeded();
    }

    public void setSyncType(CloudType cloudType) {
        // The per-cloud flags stay under their own keys, so switching back to a cloud restores its
        // earlier choices.
        putString(SyncCloudType, cloudType.name());
    }
}
