/*
 * Starts the path toward a trial or purchase. When the settings hold a purchase value from the
 * server, it is passed straight to the buying subject. Otherwise a confirmation dialog is shown,
 * and pressing OK calls `subscribeForYear` on that subject.
 */
package com.briratra.view.pager.pages.accounting.trial;

import android.app.AlertDialog;
import android.content.Context;

import com.briratra.R;
import com.briratra.model.settings.PayedSettings;
import com.briratra.view.billing.IBuyingSubject;

public class TrialDialogActivator {

    public static void activateTrial(Context context, IBuyingSubject subject) {
        PayedSettings settings = new PayedSettings(context);
        String proFromServer = settings.getPurchaseFromServer();
        // A null or empty server value selects the dialog. Any other value skips the dialog
        // entirely.
        if(PayedSettings.nullOrEmpty(proFromServer)) {
            AlertDialog activateTrialDialog = createActivateTrialDialog(context, subject);
            activateTrialDialog.show();
        } else {
            subject.buyInAppFromServer(proFromServer);
        }
    }

    private static AlertDialog createActivateTrialDialog(Context context, IBuyingSubject subject) {
        // Cancel closes the dialog without calling the subject. Only OK triggers the yearly
        // subscription.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.activate_trial_title)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> subject.subscribeForYear())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return dialog;
    }
}
