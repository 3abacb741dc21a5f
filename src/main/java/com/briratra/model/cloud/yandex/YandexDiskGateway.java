package com.briratra.model.cloud.yandex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.briratra.R;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.CloudGateway;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.model.utils.FileLogger;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

/**
 * Yandex Disk backend over its public REST API. Sign-in is OAuth in the browser (implicit flow): the
 * token comes back in the fragment of a redirect to RedirectUri, which the manifest routes to
 * MainActivity and so to updateOnNewIntent. Revisions are not supported.
 */
public class YandexDiskGateway extends CloudGateway {
    /**
     * Must equal the Redirect URI registered for the client id and the manifest's intent filter.
     */
    private static final String RedirectUri = "mofixyandex://auth";
    private static final String AuthorizeUrl = "https://oauth.yandex.ru/authorize";
    private static final String PrefsName = "yandex_disk";
    private static final String TokenKey = "token";
    private static final String StateKey = "state";
    private final Context context;

    public YandexDiskGateway(Context context, ICloudConnectionListener connectionListener) {
        super(connectionListener);
        this.context = context;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Read when an operation runs, so operations queued before sign-in use the token it brings.
     */
    static String getToken(Context context) {
        return getPreferences(context).getString(TokenKey, null);
    }

    @Override
    public boolean areRevisionsAvailable() {
        return false;
    }

    /**
     * Opens the browser only when the context is an activity; from the background no one can sign
     * in, so nothing is opened.
     */
    @Override
    protected void connectInternal() {
        if (!(context instanceof Activity)) {
            FileLogger.logMessage("Yandex Disk sign-in needs an activity");
            return;
        }
        String state = new BigInteger(130, new SecureRandom()).toString(32);
        getPreferences(context).edit().putString(StateKey, state).commit();
        Uri uri = Uri.parse(AuthorizeUrl).buildUpon()
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("client_id", context.getString(R.string.yandex_client_id))
                .appendQueryParameter("redirect_uri", RedirectUri)
                .appendQueryParameter("state", state)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    protected CloudAsyncOperation createDownloader(Completer completer, boolean isSilent) {
        return new YandexDiskDownloader(context, completer, isSilent);
    }

    @Override
    protected CloudAsyncOperation createUpdater(Completer completer) {
        return new YandexDiskUpdater(context, completer);
    }

    @Override
    protected CloudAsyncOperation createUploader(Completer completer, boolean isSilent) {
        return new YandexDiskUploader(context, completer, isSilent);
    }

    @Override
    protected void disconnectInternal() {
        getPreferences(context).edit().remove(TokenKey).commit();
    }

    @Override
    public void getAvailableRevisions(IRevisionsListRetrievedListener listener) {
        throw new RuntimeException("Revisions control not implemented in Yandex Disk");
    }

    @Override
    public CloudType getType() {
        return CloudType.YandexDisk;
    }

    @Override
    public boolean isConnected() {
        return getToken(context) != null;
    }

    @Override
    public void restoreRevision(Date date, Completer completer) {
        throw new RuntimeException("Revisions control not implemented in Yandex Disk");
    }

    @Override
    public void showRevision(Date date, IRevisionDownloadListener listener) {
        throw new RuntimeException("Revisions control not implemented in Yandex Disk");
    }

    /**
     * Takes the token from a redirect such as mofixyandex://auth#access_token=...&expires_in=...;
     * any other intent, or a redirect carrying an error, is ignored. Queued operations start on the
     * resume that follows.
     */
    @Override
    public void updateOnNewIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.toString().startsWith(RedirectUri) || data.getFragment() == null)
            return;
        Uri fragment = Uri.parse("?" + data.getEncodedFragment());
        String expectedState = getPreferences(context).getString(StateKey, null);
        if (expectedState == null || !expectedState.equals(fragment.getQueryParameter("state")))
            return;
        String token = fragment.getQueryParameter("access_token");
        if (token == null || token.isEmpty())
            return;
        getPreferences(context).edit().remove(StateKey).putString(TokenKey, token).commit();
        notifyAboutConnection();
    }
}
