/*
 * Receives incoming SMS and a custom external-message broadcast, turns each into one text string,
 * and hands it to a lazily created HistoryCachingSmsHandler. onReceive first initializes
 * StringHelper with the application context and, if file logging is on, logs the language
 * settings. It then dispatches on the action. The two paths pass the same pair of history types in
 * swapped roles: an SMS goes with source External and target Sms, and an external message the
 * other way round.
 */
package com.briratra.view.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.briratra.StringHelper;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.sms.HistoryCachingSmsHandler;
import com.briratra.model.sms.HistoryCachingSmsHandler.HistoryType;
import com.briratra.model.utils.FileLogger;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Custom broadcast action; its message text is read from the MsgKey extra.
     */
    private static final String ExternalMsgAction = "com.mofix.external_msg";
    private static final String MsgKey = "msg";
    /**
     * Built on first use and reused for later broadcasts handled by this same receiver instance.
     */
    private HistoryCachingSmsHandler smsHandler;


    /**
     * A receiver declared in the manifest is created by the system through a public no-argument
     * constructor.
     */
    public SmsReceiver() {
    }

    private HistoryCachingSmsHandler getSmsHandler(Context context){
        if(smsHandler == null)
            smsHandler = new HistoryCachingSmsHandler(context.getApplicationContext());
        return smsHandler;
    }


    private void handleExternalMsg(Context context, Intent intent){
        FileLogger.logCall();
        String message = intent.getStringExtra(MsgKey);
        HistoryType source = HistoryType.Sms;
        HistoryType target = HistoryType.External;
        handleMessage(context, message, source, target);

    }

    private void handleMessage(Context context, String message,
                               HistoryType source, HistoryType target){
        getSmsHandler(context).handleMessage(message, source, target);
    }

    private void handleSms(Context context, Intent intent){
        Bundle bundle = intent.getExtras();
        // Without extras there are no PDUs, so the broadcast is ignored.
        if (bundle == null)
            return;
        Object[] pdus = (Object[])(bundle.get("pdus"));

        StringBuilder sb = new StringBuilder();

        // A missing "pdus" extra also ends handling without calling the handler.
        if (pdus == null)
            return;
        // Multi-part messages arrive as several PDUs; join their bodies
        for (int i = 0; i < pdus.length; i++) {
            sb.append(SmsMessage.createFromPdu((byte[]) pdus[i]).getMessageBody());
        }

        FileLogger.logMessage("handling sms");
        handleMessage(context, sb.toString(), HistoryType.External, HistoryType.Sms);
        FileLogger.logMessage("handling done");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.logCall();
        if (ApplicationInfo.needLogToFile()){
            FileLogger.logMessage("Application context lang - " +
                    context.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        }
        // Runs on every broadcast before any message handling, so string lookups use the current
        // application context.
        StringHelper.init(context.getApplicationContext());
        if (ApplicationInfo.needLogToFile()){
            FileLogger.logMessage("Config lang - " + StringHelper.getConfigLanguage());
        }
        // Null intents and actions are ignored; any action other than the two below is also
        // dropped.
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        // Standard system action for an incoming SMS.
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            handleSms(context, intent);
        } else if(action.equals(ExternalMsgAction)){
            handleExternalMsg(context, intent);
        }

    }
}
