/*
 * Connects the app to Google Drive through Google Sign-In and builds the Drive service that its
 * download, upload and update operations receive. The constructor starts a silent sign-in at once.
 * connect() clears the silent flag so that connectInternal can launch the interactive sign-in
 * activity, whose result returns through handleActivityResult. Both paths meet in onSuccessSignIn,
 * which builds the service, notifies listeners and runs the next queued operation. Being connected
 * means only that the service is non-null. Revision features are not offered:
 * areRevisionsAvailable returns false and the revision methods throw.
 */
package com.briratra.model.cloud.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.briratra.R;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.CloudGateway;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.model.utils.FileLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;

public class DriveGateway extends CloudGateway {

    /**
     * Matched in handleActivityResult to recognise the result of the sign-in activity that
     * connectInternal starts.
     */
    private static final int SignInRequestCode = 1911;
    private final Context context;
    /**
     * Held weakly so the gateway does not keep the Activity alive. Once the Activity is collected,
     * connectInternal can only use silent sign-in.
     */
    private final WeakReference<Activity> activity;
    private Drive googleDriveService;
    private final GoogleSignInClient client;
    /**
     * Read and written only through the synchronized getter and setter below.
     */
    private boolean isConnectingSilently;

    public DriveGateway(Context context, Activity activity, ICloudConnectionListener connectionListener) {
        super(connectionListener);
        FileLogger.logCall();
        this.context = context;
        this.activity = new WeakReference<>(activity);
        this.client = initSignInClient();
        tryToConnectSilently();
    }

    private void handleSignInResult(Intent intent) {
        FileLogger.logCall();
        // The returned task reports to the same success and failure handlers that silent sign-in
        // uses.
        GoogleSignIn.getSignedInAccountFromIntent(intent)
                .addOnSuccessListener(this::onSuccessSignIn)
                .addOnFailureListener(this::onConnectionFailed);
    }

    private GoogleSignInClient initSignInClient() {
        FileLogger.logCall();
        // Requests the email and the DRIVE_FILE scope, the same scope the credential in
        // onSuccessSignIn asks for.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder()
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        return GoogleSignIn.getClient(this.context, options);
    }

    private synchronized boolean isConnectingSilently(){
        return isConnectingSilently;
    }

    private void onConnected() {
        FileLogger.logCall();
        notifyAboutConnection();
        executeNextOperationFromQueue();
        FileLogger.logMessage("Mofix Google Drive onCloudConnected");
    }

    private void onConnectionFailed(Exception e) {
        FileLogger.logCall();
        Activity ctx = activity.get();
        // Clears the silent flag when the Activity is gone or a silent attempt failed. A later
        // connectInternal with a live Activity then starts the interactive sign-in instead of
        // trying silently again. In every case the error is only logged.
        if (ctx == null || isConnectingSilently())
            setSilentStatus(false);
        FileLogger.logMessage("Unable to sign in. " + e.getMessage());
    }

    private void onSuccessSignIn(GoogleSignInAccount account){
        FileLogger.logMessage("Signed in as " + account.getEmail());

        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(this.context,
                        Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());

        // The service is assigned before onConnected because the queued operation run there is
        // created with googleDriveService, which would otherwise still be null.
        googleDriveService = new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(this.context.getString(R.string.app_name))
                .build();
        onConnected();
    }

    private synchronized void setSilentStatus(boolean status){
        isConnectingSilently = status;
    }

    private void silentSignIn(){
        FileLogger.logCall();
        Task<GoogleSignInAccount> signInAccountTask = client.silentSignIn();
        // The task may already be complete, in which case its outcome is handled at once.
        // Otherwise the same handlers are attached as listeners.
        if (signInAccountTask.isComplete()) {
            FileLogger.logMessage("signInAccountTask is complete");
            if (!signInAccountTask.isSuccessful()) {
                Exception error = signInAccountTask.getException();
                onConnectionFailed(error != null ? error : new Exception("Silent sign-in did not succeed"));
                return;
            }
            GoogleSignInAccount signedInAccount = signInAccountTask.getResult();
            // A successful task with a null account neither connects nor reports a failure.
            if (signedInAccount != null)
                onSuccessSignIn(signedInAccount);
        } else {
            FileLogger.logMessage("signInAccountTask is not complete, setting listeners");
            signInAccountTask
                    .addOnSuccessListener(this::onSuccessSignIn)
                    .addOnFailureListener(this::onConnectionFailed);
        }
    }

    private void tryToConnectSilently() {
        FileLogger.logCall();
        setSilentStatus(true);
        connectInternal();
    }

    @Override
    public boolean areRevisionsAvailable() {
        return false;
    }

    @Override
    public void connect() {
        FileLogger.logCall();
        // Clearing the flag means connectInternal, when it next runs, starts the sign-in activity
        // as long as the Activity is still alive.
        setSilentStatus(false);
        super.connect();
    }

    @Override
    protected void connectInternal() {
        FileLogger.logCall();
        Activity ctx = activity.get();
        // Falls back to silent sign-in when the Activity has been collected, even if an
        // interactive sign-in was requested.
        if (isConnectingSilently() || ctx == null){
            FileLogger.logMessage("Silent connecting, isConnectingSilently() - " + isConnectingSilently());
            silentSignIn();
        } else {
            FileLogger.logMessage("Starting sign in activity");
            ctx.startActivityForResult(client.getSignInIntent(), SignInRequestCode);
        }
    }

    @Override
    protected CloudAsyncOperation createDownloader(Completer completer, boolean silently) {
        FileLogger.logCall();
        // Each factory passes the service as it is at that moment. It is null until a sign-in
        // succeeds and again after disconnect.
        return new DriveDownloader(context, googleDriveService, completer, silently);
    }

    @Override
    protected CloudAsyncOperation createUpdater(Completer completer) {
        FileLogger.logCall();
        return new DriveUpdater(context, googleDriveService, completer);
    }

    @Override
    protected CloudAsyncOperation createUploader(Completer completer, boolean silently) {
        FileLogger.logCall();
        return new DriveUploader(context, googleDriveService, completer, silently);
    }

    @Override
    protected void disconnectInternal() {
        FileLogger.logCall();
        // The sign-out task is not awaited. Nulling the service alone makes isConnected return
        // false at once.
        client.signOut();
        googleDriveService = null;
        FileLogger.logMessage("Mofix Google Drive disconnected");
    }

    @Override
    public void getAvailableRevisions(IRevisionsListRetrievedListener listener) {
        throw new RuntimeException("Revisions control not implemented in Google Drive");
    }

    @Override
    public CloudType getType() {
        return CloudType.GoogleDrive;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.logMessage("Request code - " + SignInRequestCode);
        // The result is also passed to the superclass for every request code, including this one.
        if (requestCode == SignInRequestCode)
            handleSignInResult(data);
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isConnected() {
        return googleDriveService != null;
    }

    @Override
    public void restoreRevision(Date date, Completer completer) {
        throw new RuntimeException("Revisions control not implemented in Google Drive");
    }

    @Override
    public void showRevision(Date date, IRevisionDownloadListener listener) {
        throw new RuntimeException("Revisions control not implemented in Google Drive");
    }

    @Override
    public void updateOnNewIntent(Intent intent) { }
}
