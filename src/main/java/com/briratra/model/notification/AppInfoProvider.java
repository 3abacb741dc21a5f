/*
 * Resolves installed-package data through the Android PackageManager: ApplicationInfo, display
 * labels and icons for single packages, the full list of installed applications, and the list of
 * applications that have a launcher activity. getInstalledAppInfos reduces a list of stored
 * AppInfo entries to the ones whose package is installed, and pairs each package name with its
 * label and ApplicationInfo in a map. An empty package name is a special entry that counts as
 * installed everywhere it is tested. Failed lookups log a stack trace and return null or an empty
 * list instead of throwing.
 */
package com.briratra.model.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.briratra.model.notification.dal.entity.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AppInfoProvider {
    private final PackageManager packageManager;

    public AppInfoProvider(Context context){
        this(context.getPackageManager());
    }

    /**
     * Takes the PackageManager directly, so callers that already hold one do not need a Context.
     */
    public AppInfoProvider(PackageManager packageManager){
        this.packageManager = packageManager;
    }

    /**
     * Flags 0 asks for no extra metadata; a missing package returns null, and getInstalledAppInfos
     * treats that null as "not installed".
     */
    public ApplicationInfo getAppInfo(String packageName){
        try{
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppName(ApplicationInfo applicationInfo, String defaultValue){
        // A null info or a blank package name has no label to look up, so the caller's fallback is
        // returned instead.
        if(applicationInfo == null || applicationInfo.packageName == null || applicationInfo.packageName.length() == 0)
            return defaultValue;

        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    public Drawable getIcon(ApplicationInfo applicationInfo){
        return applicationInfo != null ? applicationInfo.loadIcon(packageManager) : null;
    }

    /**
     * Example: with entries "" (empty), "a.b" (installed) and "x.y" (not installed), the result
     * lists "" and "a.b", and the map gets a blank ApplicationInfo under "" and the label of "a.b"
     * under "a.b". If the same package name appears twice, both entries are kept in the list while
     * the map keeps one value per key.
     */
    public InstalledApps getInstalledAppInfos(List<AppInfo> apps) {
        // Half the input size is only an initial capacity guess; the list grows past it as needed.
        List<AppInfo> installedApps = new ArrayList<AppInfo>(apps.size() / 2);
        Map<String, FullAppInfo> appInfos = new HashMap<>();
        for (AppInfo app : apps) {
            ApplicationInfo appInfo;

            // The empty package name cannot be resolved, so it gets a blank ApplicationInfo with
            // an empty name and is always kept.
            if(app.getPackageName().length() == 0){
                appInfo = new ApplicationInfo();
                appInfos.put("", new FullAppInfo("", appInfo));
                installedApps.add(app);
                continue;
            }

            appInfo = getAppInfo(app.getPackageName());
            if (appInfo == null){
                // Skip apps that are not installed
                continue;
            }
            installedApps.add(app);
            appInfos.put(app.getPackageName(), new FullAppInfo(getAppName(appInfo, app.getPackageName()), appInfo));
        }
        return new InstalledApps(installedApps, appInfos);
    }

    public List<ApplicationInfo> getInstalledApps() {
        try {
            return packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    /**
     * Every failure, including one thrown by the query, yields an empty list.
     */
    public List<ApplicationInfo> getInstalledAppsWithLauncher(){
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> resolved = packageManager.queryIntentActivities(mainIntent, 0);
            // One app can declare several launcher activities, so a set ordered by package name
            // collapses them into one entry and returns the apps sorted by package name.
            TreeSet<ApplicationInfo> appInfos = new TreeSet<>(new Comparator<ApplicationInfo>() {
                @Override
                public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                    return o1.packageName.compareTo(o2.packageName);
                }
            });

            for(ResolveInfo resolveInfo: resolved)
                if (resolveInfo.activityInfo.applicationInfo.packageName != null)
                    appInfos.add(resolveInfo.activityInfo.applicationInfo);
            return new ArrayList<>(appInfos);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public boolean isAppInstalled(String packageName) {
        try {
            // The empty name counts as installed, matching getInstalledAppInfos.
            return packageName.length() == 0 || packageManager.getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Output of getInstalledAppInfos: the kept AppInfo entries plus their resolved label and info
     * keyed by package name.
     */
    public static class InstalledApps{
        public final List<AppInfo> apps;
        public final Map<String, FullAppInfo> appInfos;

        InstalledApps(List<AppInfo> apps, Map<String, FullAppInfo> appInfos) {
            this.apps = apps;
            this.appInfos = appInfos;
        }
    }
}
