/*
 * Loads the templates once per check and passes them to the subclass's doCheck. If loading fails
 * with MofixException, check returns false without processing any SMS.
 */
package com.briratra.model.sms.check;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;

abstract class MultipleSmsCheckerBase {
    protected Context context;
    protected DataFile dataFile;

    MultipleSmsCheckerBase(Context context, DataFile dataFile) {
        this.context = context;
        this.dataFile = dataFile;
    }

    public boolean check() {
        SmsTemplatesProvider templateFinder;
        try {
            templateFinder = new SmsTemplatesProvider(dataFile);
        } catch (MofixException e) {
            return false;
        }
        return doCheck(templateFinder);
    }

    protected abstract boolean doCheck(SmsTemplatesProvider templateFinder);

}
