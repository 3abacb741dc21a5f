/*
 * Chooses and builds the gateway for a cloud type, and answers whether a type can be used on this
 * device. Dropbox and Yandex Disk always count as supported; Google Drive needs Google Play
 * services to report SUCCESS. Building a Dropbox gateway can also show a re-authorisation notice
 * on the activity's UI thread.
 */
package com.briratra.model.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.briratra.R;
import com.briratra.model.cloud.dropbox.DropboxGateway;
import com.briratra.model.cloud.googledrive.DriveGateway;
import com.briratra.model.cloud.yandex.YandexDiskGateway;

public class CloudGatewayFactory {
    public static ICloudGateway getCloudGateway(CloudType cloudType,
                                                Activity activity,
                                                Context context,
                                                       ICloudConnectionListener cloudConnectionListener){
        switch (cloudType) {
            case Dropbox:
                return getDbxGateway(context, activity, cloudConnectionListener);
            case GoogleDrive:
                return getDriveGateway(context, activity, cloudConnectionListener);
            case YandexDisk:
                return new YandexDiskGateway(context, cloudConnectionListener);
        }
        // Null is returned only for a constant the switch does not list; all three current
        // constants are listed.
        return null;
    }

    private static ICloudGateway getDbxGateway(final Context context, final Activity activity,
                                        ICloudConnectionListener
                                               cloudConnectionListener) {
        final DropboxGateway dropboxGateway = new DropboxGateway(context, cloudConnectionListener);
        // The return below sits outside this if, so the gateway comes back whether or not the
        // notice is shown, and before the user dismisses it.
        if(dropboxGateway.needNotifyToAuth() && activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(R.string.dropbox_re_auth)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    // Runs on any dismissal, by OK or otherwise, so the gateway is told once the
                    // notice has closed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            dropboxGateway.onNotifiedAboutReAuth();
                        }
                    });
                    dialog.show();
                }
            });
            return dropboxGateway;
    }

    private static ICloudGateway getDriveGateway(Context context, Activity activity,
                                                 ICloudConnectionListener connectionListener) {
        // Unlike the other types, an unsupported Drive throws instead of returning null, so
        // callers should check isCloudSupported first.
        if(!isGoogleDriveSupported(context))
            throw new RuntimeException("Google drive not supported");
        return new DriveGateway(context, activity, connectionListener);
    }

    public static boolean isCloudSupported(Context context, CloudType cloudType) {
        if(cloudType == CloudType.Dropbox || cloudType == CloudType.YandexDisk)
            return true;

        return isGoogleDriveSupported(context);
    }

    public static boolean isGoogleDriveSupported(Context context) {
        // Any RuntimeException from the availability check is treated as not supported.
        try {
            int errorCode = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context);
            if (errorCode == ConnectionResult.SUCCESS)
                return true;
        }
        catch(RuntimeException ignored){}
        return false;
    }

    /**
     * Shows the Play services error dialog for the current problem; does nothing when the services
     * are available.
     */
    public static void showGooglePlayServiceError(Activity act){
        final int errorCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(act);
        if(errorCode == ConnectionResult.SUCCESS)
            return;

        int requestCode = -1;
        GoogleApiAvailability.getInstance().getErrorDialog(act, errorCode, requestCode).show();
    }
}
