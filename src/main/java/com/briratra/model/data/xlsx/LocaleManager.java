/*
 * Forces the process default locale and the app resources' configuration to a given language code.
 * Does nothing when both already match it.
 */
package com.briratra.model.data.xlsx;

import android.content.Context;
import android.content.res.Configuration;

import com.briratra.model.utils.FileLogger;

import java.util.Locale;

public class LocaleManager {
    static void checkResourcesConfiguration(Context context, String lang) {
        Locale desiredLocale = new Locale(lang);
        String currentLang = Locale.getDefault().getLanguage();
        FileLogger.logMessage("Check lang - " + lang + ", current lang - " + currentLang);
        String configLang = getConfigLanguage(context);
        if (lang.equals(currentLang) && lang.equals(configLang))
            return;

        // Both the default and the resource configuration are set because the early return needs
        // both to match. MofixStringConstants.getAssetsFileName reads the default.
        Locale.setDefault(desiredLocale);
        Configuration config = new Configuration();
        config.locale = desiredLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getConfigLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        FileLogger.logMessage("Config lang - " + locale.getLanguage() );
        return locale.getLanguage();
    }
}
