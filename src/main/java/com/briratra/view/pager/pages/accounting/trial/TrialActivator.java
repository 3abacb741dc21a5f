/*
 * Accepts a trial code only when, read as base-20 seconds since the epoch, it lands within the
 * next 95 days. Activation also requires `PayedSettings` to allow a trial.
 */
package com.briratra.view.pager.pages.accounting.trial;

import android.content.Context;

import com.briratra.model.settings.PayedSettings;

import java.util.Calendar;

class TrialActivator {

    /**
     * Both bounds are inclusive. A code of -1 from a failed parse is below any current time, so it
     * is always rejected.
     */
    private boolean isCodeValid(long code) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis() / 1000;
        if(code < currentTime) {
            return false;
        }
        calendar.add(Calendar.DAY_OF_YEAR, 95);
        if(code > calendar.getTimeInMillis() / 1000) {
            return false;
        }
        return true;
    }

    boolean isCodeValid(String code) {
        return isCodeValid(ActivationCodeConverter.convert(code));
    }

    boolean tryToActivate(Context context, String code) {
        long longCode = ActivationCodeConverter.convert(code);
        PayedSettings settings = new PayedSettings(context);
        if(!settings.canActivateTrial()) {
            return false;
        }
        // The settings permission is checked before the code, so a valid code does nothing once a
        // trial is no longer allowed.
        if (isCodeValid(longCode)) {
            settings.activateTrial();
            return true;
        }
        return false;
    }
}
