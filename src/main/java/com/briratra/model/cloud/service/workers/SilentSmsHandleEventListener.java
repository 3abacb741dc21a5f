/*
 * Handles the events of parsing a message when no screen is shown.
 * needToContinueAfterTemplateFound and foundTemplate each read the sms_start setting again on
 * every call, so they agree only while the setting stays unchanged between the two calls. With the
 * setting off, the caller is told to go on after a match, and foundTemplate does nothing.
 */
package com.briratra.model.cloud.service.workers;

import android.content.Context;

import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.settings.SettingsService;
import com.briratra.model.sms.ISmsHandlerEventListener;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.sms.MessageDisplayingEventListener;
import com.briratra.view.sms.SmsHandleHelper;

/**
 * Listener for messages handled with no screen: a found template is recorded, and events are only
 * logged. With the "sms_start" setting on, the app opens prefilled instead and nothing is recorded
 * here.
 */
public class SilentSmsHandleEventListener implements ISmsHandlerEventListener {
    private final Context context;

    public SilentSmsHandleEventListener(Context context) {
        this.context = context;
    }

    /**
     * No value is cached; a new SettingsService is read on each call.
     */
    private boolean needToOpenApp() {
        return new SettingsService(context).getSmsStart();
    }

    @Override
    public boolean needToContinueAfterTemplateFound() {
        return !needToOpenApp();
    }

    @Override
    public void foundTemplate(DataSmsTemplate template, TemplateData templateData, String accountName, String dstAccountName) {
        // With the setting off there is nothing to do here, since the caller has already been told
        // to continue.
        if (needToOpenApp())
            new SmsHandleHelper().openSmsPage(context, template, templateData, accountName, dstAccountName,
                    template.getCategory());
    }

    /**
     * An unmatched message is neither logged nor shown.
     */
    @Override
    public void templateNotFound() {
    }

    @Override
    public void onError(String message) {
        FileLogger.logMessage(message);
    }

    @Override
    public void addedFlow(FlowType flowType, String sum) {
        // The text comes from MessageDisplayingEventListener.getAddFlowMessage and goes to the
        // file log instead of being shown.
        FileLogger.logMessage(MessageDisplayingEventListener.getAddFlowMessage(context, flowType, sum));
    }
}
