/*
 * Opens the calculator dialog for an amount field. It parses the field's text to seed the dialog,
 * drops the title on short screens, and shows the dialog through the given fragment manager.
 */
package com.briratra.view.calc;

import android.app.Activity;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class CalculatorManager {

    Activity activity;
    FragmentManager fragmentManager;

    public CalculatorManager(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void showCalculatorDialog(CalculatorDialog calcDialog, EditText amount) {
        if (calcDialog == null){
            calcDialog = new CalculatorDialog();
        }
        setInitialNumber(calcDialog, amount);
        hideCalcTitle(calcDialog);
        calcDialog.show(fragmentManager, "calc_dialog");
    }

    private void setInitialNumber(CalculatorDialog calcDialog, EditText amount){
        double initialAmount = 0;
        String str = amount.getText().toString();
        // A comma decimal separator is accepted, so "12,5" becomes "12.5" and parses to 12.5.
        str = str.replace(",", ".");
        try {
            initialAmount = Double.parseDouble(str);
            // Only a parseable amount skips restoring the saved equation; a parsed 0 leaves the
            // new empty equation, because setInitialNumber is not called.
            calcDialog.noNeedToRestoreDataEveryTime();
            if (initialAmount != 0d)
                calcDialog.setInitialNumber(initialAmount);
        } catch (NumberFormatException ex) {
            // Non-numeric text such as "abc" lands here, so the dialog keeps its restore behavior
            // and gets no initial number.
            ex.printStackTrace();
        }
    }

    /**
     * On displays 320 px high or shorter, removes the title. The no-title style is requested
     * before show(), so it is applied when the dialog is created.
     */
    private void hideCalcTitle(CalculatorDialog calcDialog){
        try {
            // The height of the default display, measured in pixels.
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            if (screenHeight <= 320){
                calcDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
