/*
 * Base activity that, on creation, asks for storage permission and warns the user when a
 * background service that should be running is not. The notification interceptor is checked only
 * if enabled, and the foreground service only if periodic sync is on. When either one is down and
 * the last recorded run is more than a minute old, the interceptor is restarted if needed and a
 * dialog is shown. Permission results are routed to onStorageAccessGranted or
 * onSmsReadAccessResult, which subclasses override.
 */
package com.briratra.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.briratra.R;
import com.briratra.model.notification.ServiceRunManager;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.main.PermissionsChecker;

public abstract class MofixBaseActivity extends StyledActivity {
  protected PermissionsChecker permissionsChecker;

  /**
   * A lastRun of -1 skips the warning. Example: a run 90 s ago gives diff 90000, which is at least
   * 60000, so the dialog shows; a run 30 s ago does not.
   */
  private void checkNotificationsService() {
    boolean notificationsOk = isNotificationsServiceOk();
    boolean foregroundServiceOk = isForegroundServiceOk();
    if (notificationsOk && foregroundServiceOk) return;

    long lastRunValue = getSettings().getLastRun();
    long diff = System.currentTimeMillis() - lastRunValue;
    if (lastRunValue != -1 && diff >= 1000 * 60) {
      if (!notificationsOk) {
        ServiceRunManager.startNotificationInterceptorIfNeeded(this);
      }
      if (Build.VERSION.SDK_INT >= 23) {
        informThatServiceWasStopped(false);
      } else {
        informThatServiceWasStopped(false);
      }
    }
  }

  /**
   * Returns true when periodic sync is off, because no foreground service is expected then.
   */
  private boolean isForegroundServiceOk() {
    CloudSettings cloudSettings = new CloudSettings(this);
    if (!cloudSettings.needToSyncPeriodically()) return true;

    return ServiceRunManager.isForegroundServiceRunning(this);
  }

  /**
   * Picks the alternative message when ServiceRunManager.isMiuiRom is true. Every button only
   * dismisses the dialog.
   */
  private void informThatServiceWasStopped(boolean withCancel) {
    int messageId = ServiceRunManager.isMiuiRom(this) ? R.string.doze_whitelist_info_miui : R.string.doze_whitelist_info;
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setMessage(messageId)
            .setPositiveButton(android.R.string.ok, null);
    if (withCancel) {
      builder.setNegativeButton(android.R.string.cancel, null);
    }
    builder.create().show();
  }

  /**
   * Returns true when the interceptor is disabled, because it is not expected to run then.
   */
  private boolean isNotificationsServiceOk() {
    if (!ServiceRunManager.isEnabled(this)) return true;

    return ServiceRunManager.isInterceptorRunning(this);
  }

  /**
   * permissionsChecker is created before checkStoragePermissionEnabled, which dereferences it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    permissionsChecker = new PermissionsChecker(this);
    checkStoragePermissionEnabled();
    checkNotificationsService();
  }

  /**
   * Logs each permission with its grant code. Storage takes priority: a Granted or Denied
   * write-storage result is handled and the SMS result is ignored. The SMS callback runs only when
   * storage is Unknown and SMS is not.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    FileLogger.logCall();

    PermissionsChecker.RequestResult permissionRequestResult = permissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionsChecker.PermissionResult readSDCardGranted = permissionRequestResult.getResult(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    for (int i = 0; i < permissions.length; ++i) {
      FileLogger.logMessage("Permission " + permissions[i] + " - " + grantResults[i]);
    }

    FileLogger.logMessage("Sms result - " + permissionRequestResult.getResult(Manifest.permission.READ_SMS).name());

    if (readSDCardGranted == PermissionsChecker.PermissionResult.Granted) {
      onStorageAccessGranted();
    } else if (readSDCardGranted == PermissionsChecker.PermissionResult.Denied) {
      permissionsChecker.showFinishDialog();
    } else if (permissionRequestResult.getResult(Manifest.permission.READ_SMS) != PermissionsChecker.PermissionResult.Unknown) {
      onSmsReadAccessResult(permissionRequestResult.getResult(Manifest.permission.READ_SMS));
    }
  }

  protected boolean checkStoragePermissionEnabled() {
    return permissionsChecker.checkStoragePermission();
  }

  protected boolean isStoragePermissionEnabled() {
    return permissionsChecker.isStoragePermissionEnabled();
  }

  /**
   * A hook for subclasses; this class ignores the return value.
   */
  protected boolean onStorageAccessGranted() {
    return true;
  }

  protected void onSmsReadAccessResult(PermissionsChecker.PermissionResult result) {
    FileLogger.logCall();
  }
}
