/*
 * Extends the billing activity with cloud sync by delegating every cloud-gateway operation to one
 * CloudGatewayBridge. That covers connecting, upload and download, choosing a gateway type,
 * listing, showing and restoring revisions, and sync decisions. All delegates except
 * updateOnNewIntent first call initBridgeIfNeeded, so a bridge is built on demand if it is used
 * before onCreate assigns it or after onDestroy clears it. Activity results first go up to the
 * billing chain, which runs the purchase check, and then to the bridge; new intents and resumes
 * are forwarded as well. A canceled backup closes the activity.
 */
package com.briratra.view.main;

import android.content.Intent;
import android.os.Bundle;

import com.briratra.R;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.ICloudGateway;
import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.backup.IBackupCancelListener;
import com.briratra.view.cloud.CloudGatewayBridge;
import com.briratra.view.cloud.ICloudGatewayActivity;

import java.util.Date;

public abstract class CloudGatewayActivity extends BillingActivity
        implements ICloudGatewayActivity, IBackupCancelListener {

    /**
     * The single bridge holding gateway selection and registered connection listeners; created in
     * onCreate, nulled in onDestroy and recreated lazily by initBridgeIfNeeded.
     */
    private CloudGatewayBridge cloudGatewayBridge;

    @Override
    public ICloudGateway getActualCloudGateway() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.getActualCloudGateway();
    }

    @Override
    public boolean isConnected() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.isConnected();
    }

    @Override
    public void upload(final Completer completer) {
        initBridgeIfNeeded();
        cloudGatewayBridge.upload(completer);
    }

    @Override
    public void download(final Completer completer) {
        initBridgeIfNeeded();
        cloudGatewayBridge.download(completer);
    }

    @Override
    public void connect() {
        initBridgeIfNeeded();
        cloudGatewayBridge.connect();
    }

    @Override
    public void disconnect() {
        initBridgeIfNeeded();
        cloudGatewayBridge.disconnect();
    }

    @Override
    public void setCloudGateway(final CloudType type) {
        initBridgeIfNeeded();
        cloudGatewayBridge.setCloudGateway(type);
    }

    @Override
    public ICloudGateway getCloudGateway(final CloudType type) {
        initBridgeIfNeeded();
        return cloudGatewayBridge.getCloudGateway(type);
    }

    @Override
    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        initBridgeIfNeeded();
        cloudGatewayBridge.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void registerConnectionListener(final ICloudConnectionListener listener) {
        initBridgeIfNeeded();
        cloudGatewayBridge.registerConnectionListener(listener);
    }

    @Override
    public void unregisterConnectionListener(final ICloudConnectionListener listener) {
        initBridgeIfNeeded();
        cloudGatewayBridge.unregisterConnectionListener(listener);
    }

    @Override
    public void updateOnNewIntent(final Intent intent) {
        // Unlike the other delegates this does not call initBridgeIfNeeded, so it relies on the
        // bridge already existing when onNewIntent arrives.
        cloudGatewayBridge.updateOnNewIntent(intent);
    }

    @Override
    public void updateOnResume() {
        initBridgeIfNeeded();
        cloudGatewayBridge.updateOnResume();
    }

    @Override
    public boolean needToAutoSync() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.needToAutoSync();
    }

    @Override
    public void showRevision(final Date revisionDate) {
        initBridgeIfNeeded();
        cloudGatewayBridge.showRevision(revisionDate);
    }

    @Override
    public void restoreRevision(final Date revisionDate) {
        initBridgeIfNeeded();
        cloudGatewayBridge.restoreRevision(revisionDate);
    }

    @Override
    public boolean needToSyncBeforeClose() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.needToSyncBeforeClose();
    }

    @Override
    public void getRevisions(final IRevisionsListRetrievedListener listener) {
        initBridgeIfNeeded();
        cloudGatewayBridge.getRevisions(listener);
    }

    @Override
    public boolean areRevisionsAvailable() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.areRevisionsAvailable();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after super, so BillingActivity's purchase check sees the result first; the bridge
        // then receives every request code too.
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackupCanceled() {
        // The activity is closed as the response to a canceled backup.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation from saved state, before the bridge is
        // built.
        BackupDialogFactory.onDialogWasDestroyed();
        // Replaces with a fresh bridge any bridge that initBridgeIfNeeded may have built while
        // super.onCreate was running.
        cloudGatewayBridge = new CloudGatewayBridge(this);
        initIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy; later calls through the delegates build a new bridge
        // instead of failing on null.
        cloudGatewayBridge = null;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        updateOnNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBridgeIfNeeded();
        // Same effect as calling updateOnResume; by this point super.onResume has already resumed
        // the billing service.
        cloudGatewayBridge.updateOnResume();
    }

    // ______________ private _______________

    private void initBridgeIfNeeded() {
        // The null check keeps one bridge per activity until onDestroy clears it.
        if (cloudGatewayBridge == null)
            cloudGatewayBridge = new CloudGatewayBridge(this);
    }

    private void initIcon() {
        // Themes without an action bar get no logo; the method just returns.
        if (getSupportActionBar() == null)
            return;
        // Both home display and use-logo must be enabled for the logo set below to be shown in
        // place of the icon.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }
}
