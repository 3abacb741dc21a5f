package com.briratra.model.settings;

import android.os.Build;

import com.briratra.model.utils.LogLevel;

/**
 * Build-time facts of this package, the free one ("com.briratra"). The paid features depend on
 * PayedSettings, never on these constants.
 */
public final class ApplicationInfo {

    /**
     * Without the full version only this many additional fields are usable.
     */
    public static final int MaximumAdditionalFieldsForFreeVersion = 1;

    private static final LogLevel MinimalLogLevel = LogLevel.Warning;

    private ApplicationInfo() {
    }

    public static boolean isForegroundSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isNeedWhatsNew() {
        return false;
    }

    /**
     * This is the free flavor.
     */
    public static boolean isProFlavor() {
        return false;
    }

    /**
     * This is the free package, so the pro package's unconditional full version does not apply.
     */
    public static boolean isProVersion() {
        return false;
    }

    public static boolean needCheckInstallation() {
        return true;
    }

    public static boolean needLog(LogLevel level) {
        return level.needLog(MinimalLogLevel);
    }

    /**
     * The log file would go to the external storage, so release builds keep to logcat.
     */
    public static boolean needLogToFile() {
        return false;
    }

    public static boolean needToShowDebugMessages() {
        return false;
    }
}
