package com.briratra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.view.main.MainActivity;
import com.briratra.view.main.PermissionsChecker;
import com.briratra.view.pager.TabsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Android's part of the program's start, for the start example and the tests: Robolectric has
 * already created MofixApplication from the manifest; this mounts the external storage in a
 * folder of ours, launches MainActivity as the launcher does and grants the storage permission
 * the way a user does, through the app's own request dialog.
 */
public final class AppStart {

    private AppStart() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mounts the external storage in the given folder. Robolectric keeps one class loader for
     * many tests, so the app's process-wide statics are cleared first, as a new process would
     * have them.
     */
    public static void mountStorage(File folder) {
        clearStatics(DataFile.class, PermissionsChecker.class, TabsActivity.class,
                DbOpenHelper.class, StringHelper.class, BackupDialogFactory.class, FileProvider.class);
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void clearStatics(Class<?>... classes) {
        try {
            for (Class<?> type : classes) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        Class<?> fieldType = field.getType();
                        if (Map.class.isAssignableFrom(fieldType)) {
                            ((Map<?, ?>) field.get(null)).clear(); // FileProvider's roots per authority
                            continue;
                        }
                        field.set(null, fieldType == long.class ? (Object) 0L
                                : fieldType == boolean.class ? (Object) false : null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data file that the first start creates from the template. */
    public static File dataFile() {
        return new File(Environment.getExternalStorageDirectory(), "mofix/mofix.xlsx");
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Starts MainActivity from the launcher. On a first start the app asks for the storage
     * permission: the user taps OK in the app's dialog and allows it in the system's, and the
     * activity recreates itself with the data file in place.
     */
    public static ActivityController<MainActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
        ActivityController<MainActivity> controller = launch(launcher);
        if (app().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            grantStorageAsUser(controller);
        }
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void grantStorageAsUser(ActivityController<MainActivity> controller) {
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        activity.onRequestPermissionsResult(
                shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
        ShadowLooper.idleMainLooper();
    }
}
