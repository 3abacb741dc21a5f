/*
 * Reports whether any of the first 50 messages that the provider returns matches a stored
 * template, without writing anything to the data file.
 */
package com.briratra.model.sms.check;

import android.content.Context;

import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.sms.SmsProvider;

public class LastSmsChecker extends MultipleSmsCheckerBase {
    private static final int MAX_NUMBER_OF_CHECKED_SMS = 50;

    public LastSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    private boolean doCheck(SmsTemplatesProvider templateFinder, SmsProvider smsProvider) {
        // Returns true at the first match, or stops with false once the provider has no more
        // messages; an empty provider is handled before this loop.
        for (int i = 0; i < MAX_NUMBER_OF_CHECKED_SMS; i++) {
            DataSmsTemplate foundTemplate = templateFinder.findTemplate(smsProvider.getSms());
            if (foundTemplate != null) {
                return true;
            }
            if (!smsProvider.moveToNext()) break;
        }
        return false;
    }

    @Override
    protected boolean doCheck(SmsTemplatesProvider templateFinder) {
        SmsProvider smsProvider = new SmsProvider();
        smsProvider.open(context, false);
        if (!smsProvider.hasSms()) {
            smsProvider.close();
            return false;
        }
        boolean result = doCheck(templateFinder, smsProvider);
        smsProvider.close();
        return result;
    }

}
