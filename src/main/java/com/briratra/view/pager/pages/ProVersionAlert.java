/*
 * Checks whether the app is running without the paid full version and shows the restrictions
 * dialog; callers check needToShowProVersionAlert first, then call showProVersionAlert with a
 * fragment manager.
 */
package com.briratra.view.pager.pages;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.briratra.model.settings.PayedSettings;
import com.briratra.view.billing.RestrictionsDialog;

public class ProVersionAlert {

    public static boolean needToShowProVersionAlert(Context context) {
        PayedSettings payedSettings = new PayedSettings(context);
        return payedSettings.isFullVersion() == false;
    }

    public static void showProVersionAlert(FragmentManager fragmentManager) {
        DialogFragment dlg = new RestrictionsDialog();
        dlg.show(fragmentManager, "restrictions_dialog");
    }

}
