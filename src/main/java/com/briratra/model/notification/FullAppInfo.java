/*
 * Holds the display name resolved for an app together with its ApplicationInfo;
 * AppInfoProvider.InstalledApps uses it as map values.
 */
package com.briratra.model.notification;

import android.content.pm.ApplicationInfo;

public class FullAppInfo {
    private final String appName;
    private final ApplicationInfo appInfo;

    public FullAppInfo(String appName, ApplicationInfo appInfo){
        this.appName = appName;
        this.appInfo = appInfo;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getAppName() {
        return appName;
    }
}
