/*
 * Checks and requests Android runtime permissions for external storage and SMS on behalf of one
 * activity. A check method returns true at once when every requested permission is already
 * granted. Otherwise it shows an info dialog and returns false, and the outcome arrives later. OK
 * leads to the system request for the permissions still missing. Cancel either shows a dialog that
 * finishes the activity or marks the first run as over. The system's answer goes to the activity,
 * whose onRequestPermissionsResult must pass it here to get a RequestResult; ExplanationDialog is
 * a rationale dialog that issues the request itself and guards against being shown twice.
 */
package com.briratra.view.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briratra.R;
import com.briratra.model.settings.State;

import java.util.ArrayList;

public class PermissionsChecker{
    private final Activity activity;
    /**
     * Distinct codes let the activity tell which request a result answers. REQUEST_SMS covers the
     * combined read-and-receive request.
     */
    private static final int REQUEST_WRITE_STORAGE = 6601;
    private static final int REQUEST_SMS = 6602;
    private static final int REQUEST_READ_SMS = 6603;
    private static final int REQUEST_RECEIVE_SMS = 6604;
    /**
     * Static, so all checker instances share it. It is written only by checkStoragePermission and
     * stays false until that method first runs.
     */
    private static boolean canAccessToStorage;
    public enum PermissionResult{
        Granted,
        Denied,
        Unknown
    }

    public PermissionsChecker(Activity activity){
        this.activity = activity;
    }

    public static boolean canAccessToStorage(){
        return canAccessToStorage;
    }

    /**
     * Storage is the only check with finishOnDenied set to true, so cancelling its dialog leads to
     * the dialog that finishes the activity.
     */
    public boolean checkStoragePermission(){
        canAccessToStorage =
                checkPermissionWithInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_write_request, REQUEST_WRITE_STORAGE, true);
        return canAccessToStorage;
    }

    public boolean checkReadSmsPermission(){
        return checkPermissionWithInfo(Manifest.permission.READ_SMS,
                R.string.permission_sms_read_request, REQUEST_READ_SMS, false);
    }

    public boolean checkReceiveSmsPermission(){
        return checkPermissionWithInfo(Manifest.permission.RECEIVE_SMS,
                R.string.permission_sms_request, REQUEST_RECEIVE_SMS, false);
    }

    /**
     * Asks for both SMS permissions under one request code. Only the ones not yet granted are sent
     * to the system.
     */
    public boolean checkSmsPermissions(){
        return checkPermissionsWithInfo(
                new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                R.string.permission_sms_request, REQUEST_SMS, false);
    }

    public boolean isStoragePermissionEnabled(){
        return isPermissionEnabled(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isReadSmsEnabled(){
        return isPermissionEnabled(activity, Manifest.permission.READ_SMS);
    }

    public boolean isReceiveSmsEnabled(){
        return isPermissionEnabled(activity, Manifest.permission.RECEIVE_SMS);
    }

    private boolean checkPermissionWithInfo(String permission, int messageId, int requestCode,
                                            boolean finishOnDenied){
        return checkPermissionsWithInfo(
                new String[]{ permission },
                messageId, requestCode, finishOnDenied);
    }

    /**
     * The dialog is asynchronous, so false here means only "not granted yet"; the caller learns
     * the outcome through onRequestPermissionsResult.
     */
    private boolean checkPermissionsWithInfo(String[] permission, int messageId, int requestCode,
                                            boolean finishOnDenied){
        if (isPermissionsEnabled(activity, permission)) {
            return true;
        } else {
            // OK re-checks with allowExplanation set to false, so the system prompt appears
            // directly and the rationale dialog is skipped.
            new AlertDialog.Builder(activity)
                    .setMessage(messageId)
                    .setNegativeButton(android.R.string.cancel, (dialog1, id1) -> {
                        // Cancel with finishOnDenied true shows the dialog that closes the
                        // activity. Otherwise the first run is marked as over and the activity
                        // stays open.
                        if (finishOnDenied)
                            showFinishDialog(activity);
                        else
                            new State(activity).setFirstRunIsOver();
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, id) ->
                            checkPermissionsAndRequestIfNeeded(permission, messageId, requestCode, finishOnDenied, false))
                    .create()
                    .show();
            return false;
        }
    }

    private boolean checkPermissionsAndRequestIfNeeded(
            String[] permission, int dialogMessage, int requestCode, boolean finishOnDenied, boolean allowExplanation){
        // Permissions are checked again at click time, since they may have been granted while the
        // dialog was open. When nothing is missing, no request is made.
        ArrayList<String> notEnabledPermissions = getNotEnabledPermissions(activity, permission);
        if (notEnabledPermissions.size() == 0)
            return true;

        requestPermissions(
                notEnabledPermissions.toArray(new String[notEnabledPermissions.size()]),
                dialogMessage, requestCode, finishOnDenied, allowExplanation);

        return false;
    }

    private void requestPermissions(
            String[] permission, int dialogMessage, int requestCode, boolean finishOnDenied, boolean allowExplanation){
        // One permission that needs a rationale is enough to count for the whole group. For
        // example, [READ_SMS, RECEIVE_SMS] with a rationale wanted only for RECEIVE_SMS still sets
        // the flag.
        boolean hasPermissionToExplain = false;
        for (String s : permission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, s)) {
                hasPermissionToExplain = true;
                break;
            }
        }
        requestPermissions(hasPermissionToExplain, dialogMessage, permission, requestCode, finishOnDenied, allowExplanation);
    }

    private void requestPermissions(
            boolean needShowExplanation, int dialogMessageId, String[] permission,
            int requestCode, boolean finishOnDenied, boolean allowExplanation){
        // The rationale dialog appears only when the system wants one and the caller allows it.
        // Otherwise the system prompt is requested straight away.
        if (needShowExplanation && allowExplanation) {
            showExplanationDialog(dialogMessageId, permission, requestCode, finishOnDenied);
        } else {
            ActivityCompat.requestPermissions(activity, permission, requestCode);
        }
    }

    private void showExplanationDialog(
            int dialogMessageId, String[] permission, int requestCode, boolean finishOnDenied){
        ExplanationDialog.showDialog(activity, dialogMessageId, permission, requestCode, finishOnDenied);
    }


    private static boolean isPermissionEnabled(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the input order. An empty input array yields an empty list, which isPermissionsEnabled
     * treats as all granted.
     */
    private static ArrayList<String> getNotEnabledPermissions(Context context, String[] permission){
        ArrayList<String> notGranted = new ArrayList<>();
        for (String permissionName: permission) {
            if (!isPermissionEnabled(context, permissionName)) {
                notGranted.add(permissionName);
            }
        }
        return notGranted;
    }

    private static boolean isPermissionsEnabled(Context context, String[] permission){
        return getNotEnabledPermissions(context, permission).size() == 0;
    }

    public static class ExplanationDialog extends DialogFragment{

        private static String MessageIdKey = "message_id";
        private static String PermissionsKey = "permissions";
        private static String RequestCodeKey = "request_code";
        private static String FinishOnDeniedKey = "finish_on_denied";
        /**
         * Shared by all instances. It is set when show succeeds and cleared on dismiss, and it
         * blocks a second dialog in the gap before the fragment can be found or its Dialog
         * created.
         */
        private static boolean isShown = false;

        /**
         * A found fragment with a live Dialog gives the real visibility; otherwise the static flag
         * decides.
         */
        private static boolean isDialogShowing(Activity activity){
            String tag = ExplanationDialog.class.getSimpleName();
            Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
            if (dialog instanceof ExplanationDialog){
                Dialog actualDialog = ((ExplanationDialog) dialog).getDialog();
                if (actualDialog != null){
                    return actualDialog.isShowing();
                }
            }
            return isShown;
        }

        public static void showDialog(Activity activity, int messageId,
                                      String[] permission, int requestCode, boolean finishOnDenied){
            if (isDialogShowing(activity))
                return;
            ExplanationDialog dialog = new ExplanationDialog();
            // Values travel in the arguments bundle rather than in fields, so the fragment can
            // rebuild its dialog when the framework recreates it.
            Bundle args = new Bundle();
            args.putInt(MessageIdKey, messageId);
            args.putStringArray(PermissionsKey, permission);
            args.putInt(RequestCodeKey, requestCode);
            args.putBoolean(FinishOnDeniedKey, finishOnDenied);
            dialog.setArguments(args);
            dialog.show(activity.getFragmentManager(), ExplanationDialog.class.getSimpleName());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            Bundle args = getArguments();
            final String[] permissions = args.getStringArray(PermissionsKey);
            final int requestCode = args.getInt(RequestCodeKey);
            // A missing flag defaults to true, which makes the No button lead to the finishing
            // dialog.
            boolean finishOnDenied = args.getBoolean(FinishOnDeniedKey, true);
            // OK sends the system request with the stored code, so the answer reaches the
            // activity's normal result callback. No with finishOnDenied false only closes the
            // dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(args.getInt(MessageIdKey))
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        if (finishOnDenied)
                            showFinishDialog(getActivity());
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            isShown = false;
            super.onDismiss(dialog);
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // A second guard beside isDialogShowing: while the flag is set, show does nothing.
            if(!isShown) {
                super.show(manager, tag);
                isShown = true;
            }
        }
    }

    /**
     * The message is the storage error text whichever permission was refused. The activity
     * finishes only when OK is tapped.
     */
    private static void showFinishDialog(Activity activity){
        new AlertDialog.Builder(activity)
                .setMessage(R.string.storage_permission_error)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .create()
                .show();
    }
    public void showFinishDialog(){
        showFinishDialog(activity);
    }

    public RequestResult onRequestPermissionsResult(int requestCode, String[] permissions,
                                                       int[] grantResults){
        // grantResults is read index by index alongside permissions, so it must be at least as
        // long. An empty pair of arrays gives two empty lists.
        ArrayList<String> granted = filterPermissions(permissions, grantResults, PackageManager.PERMISSION_GRANTED);
        ArrayList<String> denied = filterPermissions(permissions, grantResults, PackageManager.PERMISSION_DENIED);
        RequestResult result = new RequestResult(granted, denied);
        notifyListeners(result);
        return result;
    }

    private void notifyListeners(RequestResult result) {

    }

    /**
     * For example, permissions [READ_SMS, RECEIVE_SMS] with grantResults [GRANTED, DENIED] give
     * [READ_SMS] when required is GRANTED and [RECEIVE_SMS] when it is DENIED.
     */
    private ArrayList<String> filterPermissions(String[] permissions, int[] grantResults, int required){
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == required)
                result.add(permissions[i]);
        }
        return result;
    }

    /**
     * An inner, non-static class, so each result belongs to the checker instance that built it.
     */
    public class RequestResult{

        final ArrayList<String> granted;
        final ArrayList<String> denied;

        RequestResult(ArrayList<String> granted, ArrayList<String> denied){

            this.granted = granted;
            this.denied = denied;
        }

        /**
         * Granted wins if a name appears in both lists. A permission missing from the answer, for
         * example after an empty result, is Unknown.
         */
        public PermissionResult getResult(String permission){
            if (granted.contains(permission))
                return PermissionResult.Granted;
            if (denied.contains(permission))
                return PermissionResult.Denied;
            return PermissionResult.Unknown;
        }
    }
}
