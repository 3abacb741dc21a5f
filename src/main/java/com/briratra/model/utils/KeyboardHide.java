/*
 * Hides the soft keyboard by passing a window token to InputMethodManager, taken either from the
 * activity's focused view or from a fragment's root view. Both methods return without action when
 * the activity or the view is null.
 */
package com.briratra.model.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class KeyboardHide {
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        View view = activity.getCurrentFocus();
        if (view == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity, Fragment fragment) {
        // Only the fragment's view and the activity are checked; the fragment itself must be
        // non-null.
        View fragmentView = fragment.getView();
        if (fragmentView == null || activity == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
    }
}
