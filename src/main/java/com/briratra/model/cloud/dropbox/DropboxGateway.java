/*
 * Plugs Dropbox into the generic CloudGateway. Connecting starts the OAuth flow and updateOnResume
 * finishes it; download, upload, update and revision requests become Dropbox operations that are
 * either run through executeOperation or returned to the base class. Every operation is built with
 * DropboxAuthenticator.getClient, so the shared client must already exist. isConnected, when a
 * token is stored, and a successful updateOnResume make sure of this by calling init. Tokens and
 * the re-authorization flag live in the single DropboxTokenStorage this gateway owns.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxException;
import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.CloudGateway;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;

import java.util.Date;

public class DropboxGateway extends CloudGateway {
    private static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    private final String DROPBOX_APP_KEY;
    private final DropboxTokenStorage tokenStorage;
    private Context context;
    /**
     * Set while a revisions listing runs, so repeated requests are ignored until its completer
     * clears it.
     */
    private boolean isRevisionsTaskLaunched;

    public DropboxGateway(Context context, ICloudConnectionListener connectionListener) {
        super(connectionListener);
        this.context = context;
        tokenStorage = new DropboxTokenStorage(this.context);
        DROPBOX_APP_KEY = context.getString(R.string.dropbox_app_key);
        isRevisionsTaskLaunched = false;
    }

    @Override
    public boolean areRevisionsAvailable() {
        return true;
    }

    @Override
    protected void connectInternal() {
        DropboxAuthenticator.startAuth(context, DROPBOX_APP_KEY);
    }

    @Override
    protected CloudAsyncOperation createDownloader(Completer completer, boolean silentMode) {
        return new DropboxDownloader(context, DropboxAuthenticator.getClient(), completer, silentMode);
    }

    @Override
    protected CloudAsyncOperation createUpdater(Completer completer) {
        return new DropboxUpdater(context, DropboxAuthenticator.getClient(), completer);
    }

    @Override
    protected CloudAsyncOperation createUploader(Completer completer, boolean silentMode) {
        return new DropboxUploader(context, DropboxAuthenticator.getClient(), completer, silentMode);
    }

    @Override
    protected void disconnectInternal() {
        // Stored keys are cleared at once on the calling thread. The token revoke is a network
        // call, so it runs on its own thread.
        tokenStorage.clearDropboxKeys();
        new Thread(() -> {
            try {
                DropboxAuthenticator.disconnect();
            } catch (DbxException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void getAvailableRevisions(IRevisionsListRetrievedListener listener) {
        if (isRevisionsTaskLaunched) {
            return;
        }
        // The completer clears the flag whatever status the listing ends with.
        Completer completer = status -> isRevisionsTaskLaunched = false;
        isRevisionsTaskLaunched = true;
        executeOperation(new DropboxRevisionsRetriever(context, completer, DropboxAuthenticator.getClient(), listener));
    }

    @Override
    public CloudType getType() {
        return CloudType.Dropbox;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean isConnected() {
        if (!tokenStorage.hasToken()) {
            return false;
        }
        // Checking the connection also builds the shared client and may start a token refresh, so
        // this call has side effects.
        DropboxAuthenticator.init(tokenStorage);
        return true;
    }

    public boolean needNotifyToAuth() {
        // True when the stored preferences hold an ACCESS_SECRET entry or the re-auth flag is set;
        // onNotifiedAboutReAuth clears both.
        return tokenStorage.needReAuth();
    }

    public void onNotifiedAboutReAuth() {
        tokenStorage.setNeedReAuth(false);
    }

    @Override
    public void restoreRevision(Date revisionDate, Completer completer) {
        executeOperation(new DropboxRevisionDownloader(context, DropboxAuthenticator.getClient(), completer, revisionDate));
    }

    @Override
    public void showRevision(Date revisionDate, IRevisionDownloadListener listener) {
        executeOperation(new DropboxRevisionViewer(context, DropboxAuthenticator.getClient(), revisionDate, listener));
    }

    @Override
    public void updateOnNewIntent(Intent intent) {
    }

    @Override
    public void updateOnResume() throws MofixException {
        // True only right after an OAuth flow has handed back a credential. The connection
        // listener is then told, and an IllegalStateException from it becomes MofixException.
        if (DropboxAuthenticator.handleOnResume(tokenStorage)) {
            try {
                this.notifyAboutConnection();
            } catch (IllegalStateException e) {
                throw new MofixException("Dropbox authorization error");
            }
        }
        super.updateOnResume();
    }
}
