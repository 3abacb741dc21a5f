/*
 * Reads colors and resource ids from the theme of the held context, and maps a stored boolean
 * under the dark_theme key to a ThemeType and then to a style applied to an activity. The public
 * getters return the supplied default when there is no context.
 */
package com.briratra.model.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.briratra.R;
import com.briratra.view.settings.SettingsActivity;

public class StyledSettings extends PayedSettings {

    public StyledSettings(Context context) {
        super(context);
    }

    private int getColor(int attributeId, int defaultValue) {
        // The default is used only when context is null, through getThemeAttributeValue.
        return getThemeAttributeValue(attributeId, defaultValue);
    }

    private int getResourceIdByAttribute(int attributeId) {
        TypedValue typedValue = getThemeTypedValue(attributeId);
        return typedValue.resourceId;
    }

    private int getThemeAttributeValue(int attributeId) {
        TypedValue typedValue = getThemeTypedValue(attributeId);
        return typedValue.data;
    }

    private TypedValue getThemeTypedValue(int attributeId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs set to true follows attribute references, so data and resourceId hold the
        // final values; an unresolved attribute leaves the fresh TypedValue unchanged instead of
        // using any caller default.
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue;
    }

    public int getAccentedItemBackgroundColor() {
        return getColor(R.attr.accented_item_background_color, Color.BLACK);
    }

    public int getAccentedItemTextColor() {
        return getColor(R.attr.accented_item_text_color, Color.BLACK);
    }


    public int getGreenColor() {
        return getColor(R.attr.green_color, Color.GREEN);
    }

    public int getPinkColor() {
        return getColor(R.attr.pink_color, Color.rgb(160, 99, 208));
    }

    public int getRedColor() {
        return getColor(R.attr.red_color, Color.RED);
    }

    public int getResourceIdByAttribute(int attributeId, int defaultValue) {
        return context == null ? defaultValue : getResourceIdByAttribute(attributeId);
    }

    //Themes
    private static final String ThemeKey = "dark_theme";

    public ThemeType getTheme() {
        boolean themeIsDark = getBoolean(ThemeKey, false);

        return themeIsDark ? ThemeType.AppCompatDark : ThemeType.AppCompatLight;
    }

    public int getThemeAttributeValue(int attributeId, int defaultValue) {
        return context == null ? defaultValue : getThemeAttributeValue(attributeId);
    }

    public void setTheme(Activity activity) {
        if (getTheme() == ThemeType.AppCompatDark)
            activity.setTheme(R.style.AppDarkTheme);
        else
            activity.setTheme(R.style.AppTheme);
    }

    /**
     * Java picks this overload by the argument's static type, so a SettingsActivity held in an
     * Activity variable gets AppTheme or AppDarkTheme instead of the settings styles.
     */
    public void setTheme(SettingsActivity activity) {
        if (getTheme() == ThemeType.AppCompatDark)
            activity.setTheme(R.style.SettingsDarkTheme);
        else
            activity.setTheme(R.style.SettingsTheme);
    }
}
