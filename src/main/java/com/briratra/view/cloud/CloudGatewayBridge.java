/*
 * Bridges an activity to the cloud gateway that the saved CloudSettings select, and forwards sync,
 * upload, download and revision requests to that gateway. The activity is held only through a weak
 * reference, so methods that need it return early once it is gone. Connecting to Dropbox
 * disconnects Google Drive and the reverse, and clears the other cloud's auto-sync and
 * sync-before-close settings. The bridge passes itself as the gateway's connection listener and
 * relays each connect and disconnect event to the listeners registered with it.
 */
package com.briratra.view.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.cloud.CloudGatewayFactory;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.ICloudGateway;
import com.briratra.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.model.settings.CloudSettings;
import com.briratra.view.pager.dialog.MessageDialog;
import com.briratra.view.utils.DataFileRefresher;
import com.briratra.view.utils.FileViewer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudGatewayBridge implements ICloudGatewayActivity, ICloudConnectionListener {
    /**
     * Weak so the bridge does not keep a finished activity alive; every use reads it through get()
     * and may receive null.
     */
    private final WeakReference<Activity> activity;
    private final CloudSettings cloudSettings;
    /**
     * Current gateway; it is replaced only in initCloudGateway, when the settings no longer report
     * it as actual.
     */
    private ICloudGateway cloudGateway;
    /**
     * Created on first registration; while null, the relay methods return at once.
     */
    private List<ICloudConnectionListener> connectionListeners;

    public CloudGatewayBridge(Activity activity) {
        this.activity = new WeakReference<>(activity);
        cloudSettings = new CloudSettings(activity.getApplicationContext());
        // Must run after cloudSettings is assigned, because initCloudGateway reads it to choose
        // the gateway.
        initCloudGateway();
    }

    /**
     * Disconnects one cloud type and turns off its auto-sync and sync-before-close settings.
     * Google Drive on a device without support is left untouched, settings included.
     */
    private void disconnectCloud(CloudType cloudType) {
        final Activity activity = this.activity.get();
        if ((cloudType == CloudType.GoogleDrive) && (activity != null) && (!CloudGatewayFactory.isGoogleDriveSupported(activity))) {
            return;
        }

        ICloudGateway cloud;
        if (cloudGateway.getType() == cloudType) {
            cloud = cloudGateway;
        } else {
            // Temporary gateway for a cloud that is not the current one, used only to disconnect it
            cloud = CloudGatewayFactory.getCloudGateway(cloudType,
                    activity,
                    activity,
                    new ICloudConnectionListener() {
                        // The temporary gateway is disconnected as soon as it reports a
                        // connection.
                        @Override
                        public void onCloudConnected(ICloudGateway cloudGateway) {
                            cloudGateway.disconnect();
                        }

                        @Override
                        public void onCloudDisconnected(ICloudGateway cloudGateway) {
                            // When the temporary gateway disconnects, the current gateway is
                            // re-checked against the settings.
                            initCloudGateway();
                        }
                    });
        }
        // cloud may be null here, in which case only the settings below are cleared.
        if (cloud != null) {
            cloud.disconnect();
        }
        cloudSettings.setAutoSyncSetting(cloudType, false);
        cloudSettings.setSyncBeforeCloseSetting(cloudType, false);
    }

    /**
     * Only Dropbox and Google Drive are paired; any other type disconnects nothing.
     */
    private void disconnectOthers(CloudType cloudType) {
        if (cloudType == CloudType.Dropbox) {
            disconnectCloud(CloudType.GoogleDrive);
        } else if (cloudType == CloudType.GoogleDrive) {
            disconnectCloud(CloudType.Dropbox);
        }
    }

    private Completer getRefreshCompleter() {
        // The completer ignores the status and reloads the data file for the current activity in
        // every case.
        return status -> DataFileRefresher.refresh(activity.get());
    }

    private void initCloudGateway() {
        final Activity activity = this.activity.get();
        // A new gateway is built only when the settings say the current one is not actual and the
        // activity is still alive. Passing this as listener routes its connection events to the
        // registered listeners.
        if (!(cloudSettings.isCloudGatewayActual(cloudGateway)) && (activity != null)) {
            cloudGateway = cloudSettings.getCloudGateway(activity, activity, this);
        }
    }

    private void openDataFileWithExternalProgram(String path) {
        final Activity activity = this.activity.get();
        if (activity == null) return;

        try {
            FileViewer.openDataFileWithExternalProgram(path, activity);
        } catch (ActivityNotFoundException e) {
            // No app can open the file, so the failure is shown in a message dialog instead.
            MessageDialog.createMessageDialog(activity, activity.getString(R.string.xlsxOpen_fail_message)).show();
        }
    }

    private void showMessage(String messageText) {
        final Activity activity = this.activity.get();
        if (activity == null) return;

        Toast.makeText(activity, messageText, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean areRevisionsAvailable() {
        return cloudGateway.areRevisionsAvailable();
    }

    @Override
    public void connect() {
        final CloudType currentCloudType = cloudSettings.getCurrentSyncCloudType();
        // Order matters: the competing cloud is disconnected and periodic sync turned off before
        // the gateway is refreshed from settings and asked to connect.
        disconnectOthers(currentCloudType);
        cloudSettings.setPeriodicalSyncSetting(false);
        initCloudGateway();
        cloudGateway.connect();
    }

    @Override
    public void disconnect() {
        // disconnectCloud also clears the auto-sync and sync-before-close settings of the current
        // type.
        disconnectCloud(cloudGateway.getType());
        cloudSettings.setPeriodicalSyncSetting(false);
    }

    @Override
    public void download(Completer completer) {
        // While disconnected, nothing is downloaded and the completer is never called.
        if (cloudGateway.isConnected()) {
            cloudGateway.downloadWithNotification(completer, activity.get());
        }
    }

    @Override
    public ICloudGateway getActualCloudGateway() {
        return cloudGateway;
    }

    @Override
    public ICloudGateway getCloudGateway(CloudType cloudType) {
        // Reuses the current gateway for its own type. Other types get a fresh gateway that
        // reports to this bridge, or null when the activity is gone.
        if ((cloudGateway != null) && (cloudGateway.getType() == cloudType)) return cloudGateway;

        final Activity activity = this.activity.get();
        if (activity == null) return null;

        return CloudGatewayFactory.getCloudGateway(cloudType, activity, activity, this);
    }

    @Override
    public void getRevisions(IRevisionsListRetrievedListener listener) {
        // Revision requests are ignored while disconnected, and show a toast when the gateway has
        // no revision support.
        if (!cloudGateway.isConnected()) return;

        if (cloudGateway.areRevisionsAvailable()) {
            cloudGateway.getAvailableRevisions(listener);
        } else {
            showMessage("Not supported");
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        cloudGateway.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isConnected() {
        return cloudGateway.isConnected();

    }

    @Override
    public boolean needToAutoSync() {
        return cloudSettings.needToAutoSync();
    }

    @Override
    public boolean needToSyncBeforeClose() {
        return cloudSettings.needToSyncBeforeClose();
    }

    @Override
    public void onCloudConnected(ICloudGateway cloudGateway) {
        if (connectionListeners == null) return;

        // Relays the event to each registered listener in registration order.
        for (ICloudConnectionListener listener : connectionListeners) {
            listener.onCloudConnected(cloudGateway);
        }
    }

    @Override
    public void onCloudDisconnected(ICloudGateway cloudGateway) {
        if (connectionListeners == null) return;

        for (ICloudConnectionListener listener : connectionListeners) {
            listener.onCloudDisconnected(cloudGateway);
        }
    }

    @Override
    public void onFileUpdated() {

    }

    @Override
    public void registerConnectionListener(ICloudConnectionListener listener) {
        if (connectionListeners == null) {
            // The list allows duplicates, so a listener registered twice is notified twice.
            connectionListeners = new ArrayList<>();
        }
        connectionListeners.add(listener);
    }

    @Override
    public void restoreRevision(Date date) {
        if (!cloudGateway.isConnected()) return;

        if (cloudGateway.areRevisionsAvailable()) {
            cloudGateway.restoreRevision(date, getRefreshCompleter());
        } else {
            showMessage("Not supported");
        }
    }

    @Override
    public void setCloudGateway(CloudType cloudType) {
        // Selecting the current type does nothing. Otherwise the current cloud is disconnected
        // before the new sync type is saved, and initCloudGateway rebuilds the gateway if the
        // settings no longer consider the old one actual.
        if (cloudType == cloudGateway.getType()) return;

        disconnect();
        cloudSettings.setSyncType(cloudType);
        initCloudGateway();
    }

    @Override
    public void showRevision(Date date) {
        if (!cloudGateway.isConnected()) return;

        if (cloudGateway.areRevisionsAvailable()) {
            // The downloaded revision is opened in an external app; a missing app is reported by
            // openDataFileWithExternalProgram.
            IRevisionDownloadListener listener = path -> openDataFileWithExternalProgram(path);
            cloudGateway.showRevision(date, listener);
        } else {
            showMessage("Not supported");
        }
    }

    @Override
    public void unregisterConnectionListener(ICloudConnectionListener listener) {
        if (connectionListeners == null) return;
        connectionListeners.remove(listener);
    }

    @Override
    public void updateOnNewIntent(Intent intent) {
        cloudGateway.updateOnNewIntent(intent);
    }

    @Override
    public void updateOnResume() {
        // A MofixException during resume is printed and shown as a toast instead of propagating.
        try {
            cloudGateway.updateOnResume();
        } catch (MofixException e) {
            e.printStackTrace();
            showMessage(e.getMessage());
        }
    }

    @Override
    public void upload(Completer completer) {
        // As with download, nothing is uploaded and the completer is not called while
        // disconnected.
        if (cloudGateway.isConnected()) {
            cloudGateway.uploadWithNotification(completer, activity.get());
        }
    }
}
