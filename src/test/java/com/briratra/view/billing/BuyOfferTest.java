/*
 * Checks the two paid-feature paths while Play Billing is unavailable. In the first test, the
 * free-version link and a restriction dialog's buy button both start BuyOfferActivity. The offer's
 * result is then handed back to MainActivity, which is expected to show the billing error toast
 * and stay on the free version. In the second test, the trial activation dialog refuses three
 * codes, and the full version stays off.
 */
package com.briratra.view.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.settings.PayedSettings;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.accounting.trial.ActivateTrialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The purchase offer and the trial code, with no Play Billing on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BuyOfferTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Selects the action-bar tab whose tag equals the title; if no tag matches, the selection is
     * left unchanged.
     */
    private static void selectTab(MainActivity activity, String title) {
        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++)
            if (title.equals(bar.getTabAt(i).getTag()))
                bar.selectTab(bar.getTabAt(i));
        // Runs the tab change and page setup queued on the main looper before the caller touches
        // the page's views.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buyingWithoutBillingLeavesTheFreeVersion() {
        AppStart.mountStorage(storage.getRoot());
        MainActivity activity = AppStart.start().get();
        View link = activity.findViewById(R.id.textViewGetProVersionForFree);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyOfferActivity.class.getName(), offer.getComponent().getClassName());

        // a restriction dialog's buy button makes the same offer
        selectTab(activity, "Reports");
        // Showing subcategories in the Reports tab is a restricted feature, so this click brings
        // up the restriction dialog whose positive button is pressed next.
        activity.findViewById(R.id.checkBoxShowSubcategories).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BuyOfferActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Builds the offer screen from the intent captured from the link click, so its result
        // matches that request when it is handed back below.
        BuyOfferActivity buy = Robolectric.buildActivity(BuyOfferActivity.class, offer).setup().get();
        buy.findViewById(R.id.cardFull).performClick();
        buy.findViewById(R.id.getPro).performClick();
        assertTrue(buy.isFinishing());
        // Nothing here passes the offer's result to MainActivity on its own, so the test hands it
        // over with the result code and intent that BuyOfferActivity set.
        shadowOf(activity).receiveResult(offer, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Sku is NULL - mofix_unlimited_subscription", ShadowToast.getTextOfLatestToast());
        assertFalse(new PayedSettings(activity).isFullVersion());
    }

    @Test
    public void invalidTrialCodesAreRefused() {
        AppStart.mountStorage(storage.getRoot());
        MainActivity activity = AppStart.start().get();
        ActivateTrialDialog trial = new ActivateTrialDialog();
        trial.show(activity.getSupportFragmentManager(), "trial");
        ShadowLooper.idleMainLooper();
        Dialog dialog = trial.getDialog();
        // Codes are made from the current time in epoch seconds, written in base 20: one from an
        // hour ago and one 100 days ahead. Both are expected to be refused, along with text that
        // is not a number.
        long now = System.currentTimeMillis() / 1000;
        for (String code : new String[] {"no code", Long.toString(now - 3600, 20),
                Long.toString(now + 100 * 86400L, 20)}) {
            ((EditText) dialog.findViewById(R.id.editTextActivationCode)).setText(code);
            dialog.findViewById(R.id.buttonActivate).performClick();
            assertEquals(code, activity.getString(R.string.activate_trial_error_wrong_code),
                    ShadowToast.getTextOfLatestToast());
        }
        // A refused code leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        assertFalse(new PayedSettings(activity).isFullVersion());
    }
}
