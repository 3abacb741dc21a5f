/*
 * Turns SMS-handling events into short toasts on the given activity. Each callback that shows a
 * toast posts it through runOnUiThread, so the callbacks can be called from any thread. The flow
 * message is built before posting, and the anonymous runnables capture final values. It asks the
 * handler to keep going after a template is found and does nothing in foundTemplate.
 */
package com.briratra.view.sms;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.sms.ISmsHandlerEventListener;

public class MessageDisplayingEventListener implements ISmsHandlerEventListener {

    private Activity activity;

    public MessageDisplayingEventListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Joins a localized label chosen by flow type and the sum with a space. For a flowType that
     * matches none of the cases, the label stays empty, so a sum of 100 gives " 100".
     */
    public static String getAddFlowMessage(Context context, FlowType flowType, String sum) {
        String message = "";
        switch (flowType) {
            case Profit:
                message += context.getString(R.string.sms_handled_profit);
                break;
            case Expense:
                message += context.getString(R.string.sms_handled_expense);
                break;
            case Transfer:
                message += context.getString(R.string.sms_handled_transfer);
                break;
        }
        return message + " " + sum;
    }

    @Override
    public void addedFlow(final FlowType flowType, String sum) {
        final String addFlowMessage = getAddFlowMessage(activity, flowType, sum);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, addFlowMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean needToContinueAfterTemplateFound() {
        // Returning true tells the handler to keep processing after a template match.
        return true;
    }

    @Override
    public void foundTemplate(final DataSmsTemplate template, final TemplateData templateData, final String sender,
                              final String body) {
    }

    @Override
    public void onError(final String error) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void templateNotFound() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, R.string.sms_template_not_found, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }
}
