package com.briratra.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Typed access to one preferences file. The file is the default one unless a subclass overrides
 * getPreferences; with a null context every getter returns its default and every setter does
 * nothing.
 */
public abstract class SettingsBase {

    private static final String PrivatePreferencesName = "mofix_private";

    protected final Context context;

    public SettingsBase(Context context) {
        this.context = context;
    }

    /**
     * Returns null without a context. Callers commit or apply the editor themselves.
     */
    protected SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? null : preferences.edit();
    }

    /**
     * Read on every call, so a context given to the constructor is never touched there.
     */
    protected SharedPreferences getPreferences() {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One file shared by the state classes; their keys do not collide.
     */
    protected SharedPreferences getPrivatePreferences() {
        return context == null ? null : context.getSharedPreferences(PrivatePreferencesName, Context.MODE_PRIVATE);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    protected float getFloat(String key, float defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getFloat(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    protected long getLong(String key, long defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getLong(key, defValue);
    }

    protected String getString(String key, String defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) editor.putBoolean(key, value).apply();
    }

    protected void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) editor.putFloat(key, value).apply();
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) editor.putInt(key, value).apply();
    }

    protected void putLong(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) editor.putLong(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) editor.putString(key, value).apply();
    }
}
