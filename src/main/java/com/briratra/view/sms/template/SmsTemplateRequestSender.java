/*
 * Support message carrying one template request. It formats the SMS sender, body and chosen
 * operation into one text and hands it with the user's email and observer to SupportMessageSender,
 * which the dialog runs on a new thread.
 */
package com.briratra.view.sms.template;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.support.ISupportMessageSendObserver;
import com.briratra.model.support.SupportMessageSender;

public class SmsTemplateRequestSender extends SupportMessageSender {
    public SmsTemplateRequestSender(Context context, ISupportMessageSendObserver observer,
                                    String userEmail, String sender, String smsBody, String operation) {
        // The message text is built before super is called, so buildMessage is static and uses
        // only its arguments.
        super(observer, userEmail, "SMS from", buildMessage(context, sender, smsBody, operation));
    }

    private static String buildMessage(Context context, String sender, String smsBody, String operation) {
        // Three lines of localized labels and values; for example, sender "BANK", body "Paid 100"
        // and operation "Expense" give the sender line, the body in double quotes, then the
        // operation.
        return context.getString(R.string.sms_template_request_sender) + " " + sender + "\n" +
                context.getString(R.string.sms_template_message_body) + " \"" + smsBody + "\"\n" +
                context.getString(R.string.sms_template_operation) + " " + operation;
    }
}
