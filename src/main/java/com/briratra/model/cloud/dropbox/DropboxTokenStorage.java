/*
 * Persists the Dropbox OAuth credential and a re-authorization flag in a private SharedPreferences
 * file, using SettingsBase helpers. Credential reads and writes lock on this instance, so a store
 * from the refresh thread cannot interleave with a read from another thread. getCredential returns
 * a credential only when the access token, refresh token and expiry are all present.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.oauth.DbxCredential;
import com.briratra.model.settings.SettingsBase;

public class DropboxTokenStorage extends SettingsBase {

    private static final String DROPBOX_ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final String DROPBOX_ACCOUNT_PREFS_NAME = "prefs";
    private static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";
    private static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String EXTRA_REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String EXTRA_EXPIRES_AT = "EXPIRES_AT";
    private static final String NeedReAuth = "need_re_auth";

    protected DropboxTokenStorage(Context context) {
        super(context);
    }

    public void clearDropboxKeys() {
        synchronized (this) {
            SharedPreferences.Editor edit = getEditor();
            // Clears the whole preferences file, including the re-auth flag and any ACCESS_SECRET
            // entry, not just the tokens.
            edit.clear();
            edit.commit();
        }
    }

    public DbxCredential getCredential() {
        synchronized (this) {
            String accessToken = getString(EXTRA_ACCESS_TOKEN, null);
            String consumerKey = getString(EXTRA_CONSUMER_KEY, null);
            String refreshToken = getString(EXTRA_REFRESH_TOKEN, null);
            long expiresAt = getLong(EXTRA_EXPIRES_AT, -1);
            Long expiresAtInternal = null;
            // -1 marks a missing expiry, so any negative stored value counts as absent.
            if (expiresAt >= 0) {
                expiresAtInternal = expiresAt;
            }
            // Worked case: a credential stored with a null expiry is written as -1, read back as
            // absent, and this method returns null, so hasToken reports false. The app key may be
            // null.
            if (accessToken != null && refreshToken != null && expiresAtInternal != null) {
                return new DbxCredential(accessToken, expiresAtInternal, refreshToken, consumerKey);
            }
            return null;
        }
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasToken() {
        synchronized (this) {
            DbxCredential credential = getCredential();
            if (credential == null) return false;
            // getCredential already requires both tokens, so this is true exactly when a full
            // credential is stored.
            return credential.getAccessToken() != null && credential.getRefreshToken() != null;
        }
    }

    public boolean needReAuth() {
        SharedPreferences preferences = getPreferences();
        // An ACCESS_SECRET entry, if present, forces re-authorization whatever the flag says.
        if (preferences.contains(DROPBOX_ACCESS_SECRET_NAME)) {
            return true;
        }
        return getBoolean(NeedReAuth, false);
    }

    public void setNeedReAuth(boolean needReAuth) {
        putBoolean(NeedReAuth, needReAuth);
        // Clearing the flag also removes the ACCESS_SECRET entry, so needReAuth can become false.
        if (!needReAuth) {
            String key = getString(DROPBOX_ACCESS_SECRET_NAME, null);
            if (key != null) {
                SharedPreferences.Editor editor = getEditor();
                editor.remove(DROPBOX_ACCESS_SECRET_NAME);
                editor.apply();
            }
        }
    }

    void storeDbxCredentials(DbxCredential credentials) {
        synchronized (this) {
            if (credentials == null) return;
            SharedPreferences.Editor edit = getEditor();
            edit.putString(EXTRA_ACCESS_TOKEN, credentials.getAccessToken());
            edit.putString(EXTRA_CONSUMER_KEY, credentials.getAppKey());
            edit.putString(EXTRA_REFRESH_TOKEN, credentials.getRefreshToken());
            edit.putLong(EXTRA_EXPIRES_AT, credentials.getExpiresAt() == null ? -1 : credentials.getExpiresAt());
            // commit writes synchronously, so a getCredential right after this call sees the new
            // values.
            edit.commit();
        }
    }
}
