/*
 * Adds a record built from an SMS template to the data file, wrapping it in cloud sync when a
 * synchronizer is available. The synchronizer is created lazily and connected on demand. Without a
 * connection the record is only added and saved locally. With one it downloads first, then adds,
 * saves and uploads inside the download callback. Errors are also passed on to the event listener.
 */
package com.briratra.view.sms;

import android.app.Activity;

import com.briratra.MofixException;
import com.briratra.model.cloud.Completer;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.sms.ISmsHandlerEventListener;
import com.briratra.model.sms.SmsHandler;
import com.briratra.view.utils.DataFileRefresher;

import java.io.IOException;
import java.util.Calendar;

public class SmsHandlerInGui extends SmsHandler {




    /**
     * Takes an Activity because the sync calls below cast the stored context back to Activity for
     * their notifications.
     */
    public SmsHandlerInGui(Activity context, ISmsHandlerEventListener eventListener) {
        super(context, eventListener);
    }


    @Override
    protected void addRecordWithSynchronization(DataFile file, DataSmsTemplate tmpl, TemplateData templateData, Calendar timeStamp)
            throws MofixException, IOException, XlsxException {
        if (getSynchronizer() == null)
            initSynchronizer();
        // If initialization still gives no synchronizer, the record is not added at all.
        if (getSynchronizer() == null)
            return;
        if (!getSynchronizer().isConnected()) {
            getSynchronizer().connect();
        }
        // The connection attempt failed, so the record is saved locally only and no upload
        // follows.
        if (!getSynchronizer().isConnected()) {
            addRecord(file, tmpl, templateData, timeStamp);
            file.saveAndUpdate(context);
            return;
        }
        // Adding waits for the download so the record goes into the fresh copy; the rest runs
        // later in this callback, after the method has returned.
        getSynchronizer().downloadWithNotification((Completer.Status status) -> {
            if (!Completer.Status.isSuccess(status)) {
                // After a failed download, the record is still added only if refresh returns true;
                // otherwise it is dropped.
                if (!DataFileRefresher.refresh(context))
                    return;
            }
            try{
                addRecord(file, tmpl, templateData, timeStamp);
                file.saveAndUpdate(context);
                // The upload result is ignored.
                getSynchronizer().uploadWithNotification((Completer.Status s) -> {
                }, (Activity) context);
            } catch (Exception e){
                // Exceptions here cannot reach the caller's throws clause, so they go to onError
                // instead.
                onError(e);
            }
        }, (Activity) context);
    }


    @Override
    protected void onError(String message) {
        // The listener may be null, in which case only the base handling runs.
        super.onError(message);
        if(eventListener!=null)
        eventListener.onError(message);
    }



}
