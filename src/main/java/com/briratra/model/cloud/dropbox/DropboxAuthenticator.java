/*
 * Keeps one process-wide Dropbox client built from credentials in DropboxTokenStorage. startAuth
 * opens the OAuth PKCE flow. handleOnResume stores the credential that flow produced and calls
 * init, which builds the shared client and refreshes a nearly expired token on a background
 * thread. getClient throws until init has built the client, and disconnect drops the client and
 * revokes its token.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxOAuthException;
import com.dropbox.core.oauth.DbxRefreshResult;
import com.dropbox.core.v2.DbxClientV2;
import com.briratra.MofixException;
import com.briratra.model.utils.FileLogger;

import okhttp3.OkHttpClient;

class DropboxAuthenticator {
    /**
     * Lets init's expiry check and the refresh thread's network call and store take turns, so
     * refreshes run one at a time against the stored credential.
     */
    private static final Object RefreshLock = new Object();
    private static DbxClientV2 DbxClient;

    private static void deInit() {
        DbxClient = null;
    }

    public static void disconnect() throws DbxException {
        DbxClientV2 dbxClient = getClient();
        // The shared reference is dropped before the network revoke, so later getClient calls fail
        // even if the revoke throws.
        deInit();
        dbxClient.auth().tokenRevoke();
    }

    public static DbxClientV2 getClient() {
        DbxClientV2 dbxClient = DbxClient;
        if (dbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return dbxClient;
    }

    private static DbxRequestConfig getRequestConfig() {
        OkHttpClient httpClient = OkHttp3Requestor.defaultOkHttpClient();
        return DbxRequestConfig.newBuilder("mofix-client").withHttpRequestor(new OkHttp3Requestor(httpClient)).build();
    }

    /**
     * Returns false until an OAuth flow yields a credential with an access token. An
     * IllegalStateException while storing it or initializing becomes MofixException.
     */
    public static boolean handleOnResume(DropboxTokenStorage tokenStorage) throws MofixException {
        DbxCredential dbxCredential = Auth.getDbxCredential();
        if (dbxCredential == null || dbxCredential.getAccessToken() == null) {
            return false;
        }
        try {
            tokenStorage.storeDbxCredentials(dbxCredential);
            init(tokenStorage);
            return true;
        } catch (IllegalStateException e) {
            throw new MofixException("Dropbox authorization error");
        }
    }

    public static void init(DropboxTokenStorage tokenStore) {
        DbxCredential credential = tokenStore.getCredential();
        // An existing client is kept as it is. A new one is built only when none exists and a
        // credential is stored.
        if (DbxClient == null && credential != null) {
            DbxRequestConfig requestConfig = getRequestConfig();
            DbxClient = new DbxClientV2(requestConfig, credential);
        }
        synchronized (RefreshLock) {
            if (credential != null && credential.aboutToExpire()) {
                // The refresh thread waits on this same lock, so it starts its work only after
                // init leaves the block.
                refreshAccessToken(tokenStore);
            }
        }
    }

    private static void refreshAccessToken(final DropboxTokenStorage tokenStorage) {
        new Thread(() -> {
            try {
                synchronized (RefreshLock) {
                    DbxClientV2 dbxClient = DbxClient;
                    if (dbxClient == null) {
                        return;
                    }
                    DbxRefreshResult result = dbxClient.refreshAccessToken();
                    DbxCredential oldCreds = tokenStorage.getCredential();
                    if (oldCreds == null) {
                        return;
                    }
                    // The refresh result carries only the new access token and expiry, so the
                    // refresh token and app key are copied from the stored credential.
                    DbxCredential newCreds = new DbxCredential(
                            result.getAccessToken(),
                            result.getExpiresAt(),
                            oldCreds.getRefreshToken(),
                            oldCreds.getAppKey()
                    );
                    tokenStorage.storeDbxCredentials(newCreds);
                }
            } catch (DbxOAuthException e) {
                // An OAuth failure wipes all stored Dropbox keys, after which hasToken reports
                // false and the user must connect again.
                tokenStorage.clearDropboxKeys();
                FileLogger.log(e);
            } catch (DbxException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static void startAuth(Context context, String consumerKey) {
        Auth.startOAuth2PKCE(context, consumerKey, getRequestConfig());
    }
}
