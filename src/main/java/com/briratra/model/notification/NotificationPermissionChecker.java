/*
 * Sends the user to the system notification-listener settings screen and watches for the
 * permission to change. goToSettings opens that screen and starts a one-second polling loop on a
 * Handler; once the permission reaches the wanted state, the loop brings
 * NotificationsHistoryActivity to the front. If the settings screen cannot be opened, a flag is
 * set and every later request shows an info dialog instead. showEnableDialogIfNeeded asks the user
 * to grant access and stops a second copy of that dialog from stacking on the first.
 */
package com.briratra.model.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.briratra.R;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.notification.NotificationsHistoryActivity;
import com.briratra.view.notification.hint.HintActivity;

import java.lang.ref.WeakReference;

public class NotificationPermissionChecker {
    /**
     * Set after an ActivityNotFoundException and never cleared, so this instance tries the
     * settings screen at most once after it fails.
     */
    private boolean SettingsActivityNotAccessible = false;
    private static final String NotificationListenerSettings = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static int RequestUsageNotificationListener = 666;
    /**
     * Created on the thread that builds the checker, which needs a Looper, so polling callbacks
     * run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * True while the enable dialog is on screen; reset by the dialog's dismiss listener.
     */
    private volatile Boolean EnableDialogShowing = false;

    private void goToSettings(Activity activity, boolean anotherActivity, boolean checkEnabling) {
        // If no activity can handle the intent, this call throws before any polling is scheduled.
        activity.startActivityForResult(new Intent(NotificationListenerSettings), RequestUsageNotificationListener);
        // Drops any earlier polling loop, so only one SettingsCheckRunnable is pending at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new SettingsCheckRunnable(activity, this, checkEnabling), 1000);
        if(!anotherActivity)
            return;
        // The hint screen is started after the settings screen, so it opens on top of it.
        activity.startActivity(new Intent(activity, HintActivity.class));
    }

    private void showPermissionEnableInfo(Context context){
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_enable_info)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * For the settings request code, the dialog is shown again if access is still off; other codes
     * only report the current permission state.
     */
    boolean checkOnActivityResult(Activity activity, int requestCode){
        if(requestCode != RequestUsageNotificationListener)
            return ServiceRunManager.isNotificationListenerServiceEnabled(activity);

        return showEnableDialogIfNeeded(activity);
    }

    public void goToSettingsForPermissionIfCan(Activity activity, boolean anotherActivity, boolean checkEnabling){
        try{
            if(SettingsActivityNotAccessible)
                showPermissionEnableInfo(activity);
            else
                goToSettings(activity, anotherActivity, checkEnabling);
        }catch(ActivityNotFoundException e){
            SettingsActivityNotAccessible = true;
            e.printStackTrace();
            showPermissionEnableInfo(activity);
        }
    }

    /**
     * Returns true when access is already granted or the dialog is already up, and false only when
     * this call has just shown the dialog.
     */
    public boolean showEnableDialogIfNeeded(Activity activity){
        FileLogger.logCall();
        if(ServiceRunManager.isNotificationListenerServiceEnabled(activity))
            return true;
        if(EnableDialogShowing)
            return true;
        EnableDialogShowing = true;
        FileLogger.logMessage("Show dialog");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.enable_permission_message_1) + " " + activity.getString(R.string.enable_permission_message_2))
                .setPositiveButton(android.R.string.ok, (d, i) -> goToSettingsForPermissionIfCan(activity, true, true))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(d -> EnableDialogShowing = false);
        dialog.show();
        return false;
    }

    /**
     * Polls until the listener permission equals forEnable, then stops; it reschedules itself
     * through the checker's Handler.
     */
    static class SettingsCheckRunnable implements Runnable{
        private final Activity activity;
        private final boolean forEnable;
        /**
         * Held weakly, so once the checker is collected the next run finds null and the loop ends.
         */
        private final WeakReference<NotificationPermissionChecker> checkerPtr;

        SettingsCheckRunnable(Activity activity, NotificationPermissionChecker checker, boolean forEnable){
            this.activity = activity;
            checkerPtr = new WeakReference<>(checker);
            this.forEnable = forEnable;
        }

        @Override
        public void run() {
            NotificationPermissionChecker checker = checkerPtr.get();

            // Stops polling when the checker is gone or the activity is finishing.
            if(checker == null || activity.isFinishing())
                return;

            if(ServiceRunManager.isNotificationListenerServiceEnabled(activity) == forEnable){
                Intent intent = new Intent(activity, NotificationsHistoryActivity.class);
                // CLEAR_TOP removes activities above an existing history screen, such as the hint
                // screen, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }else
                checker.handler.postDelayed(this, 1000);
        }
    }
}
