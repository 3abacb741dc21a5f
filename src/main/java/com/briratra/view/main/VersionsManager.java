/*
 * Inspects installed packages to tell whether the free and pro editions are installed together and
 * whether the pro edition came from an installer. MainActivity reads both answers on every start
 * to decide which warnings to show.
 */
package com.briratra.view.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.briratra.model.settings.ApplicationInfo;

public class VersionsManager {
    private Context context;
    private static final String freeVersionPackage = "com.briratra";
    private static final String proVersionPackage = "com.mofix.pro";
    private String currentPackage;

    public VersionsManager(Context context){
        this.context = context;
        // Read once here; versionIsConflicts compares it with the free package name, ignoring
        // case.
        currentPackage = context.getPackageName();
    }

    private boolean isPackageInstalled(String packageName){
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which counts as
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * The free package looks for the pro one; any other package looks for the free one. For
     * example, running as com.mofix.pro returns true when com.briratra is also installed.
     */
    public boolean versionIsConflicts(){
        String packageToCheckInstallation = freeVersionPackage;
        if (currentPackage.equalsIgnoreCase(freeVersionPackage))
            packageToCheckInstallation = proVersionPackage;
        
        return isPackageInstalled(packageToCheckInstallation);
    }
    
    private boolean isInstalledFromGooglePlay(String packageName) {
        try {
            String installerPackageName = context
                    .getPackageManager()
                    .getInstallerPackageName(packageName);

            // Any non-empty installer name counts as true; a null or empty name, or any throwable
            // from the query, gives false.
            return !TextUtils.isEmpty(installerPackageName);

        } catch (Throwable e) {
            return false;
        }
    }
    
    public boolean isProAndInstalledNotFromGooglePlay(){
        // Short-circuits, so the installer is queried only in the pro edition, and it is queried
        // for the pro package name rather than for the current package.
        return ApplicationInfo.isProVersion() &&
                !isInstalledFromGooglePlay(proVersionPackage);
    }
}
