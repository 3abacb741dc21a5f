package com.briratra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.briratra.view.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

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

    public static void mountStorage(File folder) {
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
