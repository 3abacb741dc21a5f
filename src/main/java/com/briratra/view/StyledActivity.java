/*
 * Applies the stored theme to each activity that extends it. Settings are created lazily once per
 * activity.
 */
package com.briratra.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briratra.model.settings.StyledSettings;

public abstract class StyledActivity extends AppCompatActivity {
    private StyledSettings settingsService;

    protected StyledSettings getSettings() {
        if (settingsService == null)
            settingsService = new StyledSettings(this);
        return settingsService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views are built with it.
        getSettings().setTheme(this);
        super.onCreate(savedInstanceState);
    }
}
