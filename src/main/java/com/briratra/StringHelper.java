/*
 * Gives static code access to string resources and the configured language through one stored
 * application context.
 */
package com.briratra;

import android.content.Context;

import com.briratra.model.data.xlsx.LocaleManager;

public class StringHelper {
    private static Context context;

    /**
     * Keeps the application context, not the caller's; getString and getConfigLanguage need init
     * or initIfNeeded to have run first.
     */
    public static void init(Context context){
        StringHelper.context = context.getApplicationContext();
    }

    public static void initIfNeeded(Context context) {
        if(StringHelper.context == null){
            init(context);
        }
    }

    public static String getString(int id){
        return context.getString(id);
    }

    public static String getConfigLanguage() {
        return LocaleManager.getConfigLanguage(context);
    }
}
