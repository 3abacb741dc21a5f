/*
 * Static helpers for the state of the NotificationInterceptor listener. They check whether the app
 * holds notification-listener access, whether the interceptor component is enabled in the
 * PackageManager, and whether a service class appears among running services. The interceptor is
 * started by disabling its component and then enabling it again, and stopped by leaving it
 * disabled. startNotificationInterceptorIfNeeded combines these checks, so a component disabled by
 * tryStopService is never started again by it.
 */
package com.briratra.model.notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

import com.briratra.model.cloud.service.SyncService;
import com.briratra.model.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class ServiceRunManager {

    private static List<ApplicationInfo> getInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Needs both the listener permission and an enabled component state.
     */
    public static boolean isEnabled(Context context){
        return isNotificationListenerServiceEnabled(context) && isEnabledByApiLevel(context);
    }

    public static boolean isEnabledByApiLevel(Context context){
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, NotificationInterceptor.class);
        // The setting stored for the component itself, which can differ from whether the listener
        // permission is granted.
        int state = pm.getComponentEnabledSetting(cn);
        FileLogger.logMessage("state " + state);
        // DEFAULT means no override has been set, so the manifest default applies; it counts as
        // enabled here.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    public static boolean isForegroundServiceRunning(Context context){
        return isServiceRunning(context, SyncService.class);
    }

    public static boolean isInterceptorRunning(Context context){
        // The permission is checked first, so a running service without listener access is
        // reported as not running.
        return isNotificationListenerServiceEnabled(context) && isServiceRunning(context, NotificationInterceptor.class);
    }

    /**
     * True as soon as any installed package name starts with the checked prefix; a failed package
     * query gives an empty list and so false.
     */
    public static boolean isMiuiRom(Context context) {
        List<ApplicationInfo> installedApps = getInstalledApps(context);
        for(ApplicationInfo info: installedApps){
            if(info.packageName != null && info.packageName.startsWith("com.miui."))
                return true;
        }
        return false;
    }

    public static boolean isNotificationListenerServiceEnabled(Context context) {
        boolean result = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
        FileLogger.logMessage("isEnabled " + result);
        return result;
    }

    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager == null){
            FileLogger.logMessage("Can't get ActivityManager");
            return false;
        }
        // Integer.MAX_VALUE asks for every running service; services match by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                FileLogger.logMessage("Service is running");
                return true;
            }
        }
        FileLogger.logMessage("Service not running");
        return false;
    }

    public static void startNotificationInterceptorIfNeeded(Context context){
        FileLogger.logCall();
        // A component left disabled by tryStopService is not started here.
        if(!isEnabledByApiLevel(context))
            return;
        if(isInterceptorRunning(context))
            return;
        tryStartService(context);
    }

    private static PackageManager stopService(Context context){
        FileLogger.logCall();
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, NotificationInterceptor.class);
        // DONT_KILL_APP keeps the app process alive while the component state changes.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        return pm;
    }

    private static void toggleNotificationService(Context context) {
        FileLogger.logCall();
        // Disables the component and then enables it, so the interceptor's component always ends
        // up enabled.
        stopService(context).setComponentEnabledSetting(new ComponentName(context, NotificationInterceptor.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void tryStartService(Context context){
        FileLogger.logCall();
        toggleNotificationService(context);
    }

    public static void tryStopService(Context context){
        stopService(context);
    }
}
