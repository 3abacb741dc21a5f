/*
 * Matches a message text against the data file's SMS templates and adds the resulting record. The
 * public handleSms methods first open the data file and reapply its stored language.
 * handleSmsInternal then finds a template, reports it to the event listener and checks external
 * storage. It either adds the record and saves the file, or delegates to
 * addRecordWithSynchronization when cloud auto-sync or sync-before-close is on. Subclasses supply
 * that sync step and may override onError, which here only logs.
 */
package com.briratra.model.sms;

import android.content.Context;
import android.os.Environment;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.cloud.ICloudGateway;
import com.briratra.model.cloud.service.SmsData;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.sms.check.SmsTemplatesProvider;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.LogLevel;

import java.io.IOException;
import java.util.Calendar;

public abstract class SmsHandler {

    protected Context context;
    protected ISmsHandlerEventListener eventListener;
    private CloudSettings cloudSettings;
    private ICloudGateway synchronizer;

    public SmsHandler(Context context, ISmsHandlerEventListener eventListener) {
        this.context = context;
        this.eventListener = eventListener;
        cloudSettings = new CloudSettings(context.getApplicationContext());
    }

    /**
     * Returns false without any listener call when the data file cannot be prepared. Otherwise,
     * with showFoundTemplate set, a false result from handleSmsInternal triggers templateNotFound,
     * whether it came from no match or from a failed write.
     */
    private boolean handleSms(String smsText, Calendar timeStamp, boolean showFoundTemplate) {
        FileLogger.logCallDetailed(LogLevel.Trace);
        FileLogger.logMessage(smsText);

        DataFile file;
        try {
            DataFileManager dataFileManager = new DataFileManager(context.getApplicationContext());
            dataFileManager.createDataFileIfNotExists();
            String dataFileLanguage = DataFile.getLanguage(context);
            FileLogger.logMessage("handleSms DataFile.getLanguage() - " + dataFileLanguage);
            DataFile.setLanguage(context, dataFileLanguage);
            FileLogger.logMessage("handleSms DataFile.setLanguage() - " + dataFileLanguage);
            file = DataFile.getInstance(context);
        }catch (Exception e){
            onError(e);
            return false;
        }

        boolean isHandled = handleSmsInternal(smsText, timeStamp, file, showFoundTemplate);
        if (!isHandled && showFoundTemplate)
            eventListener.templateNotFound();

        return isHandled;
    }

    /**
     * True means the message was consumed, which also covers the listener stopping after a match
     * and unmounted storage, so templateNotFound is not sent in those cases.
     */
    private boolean handleSmsInternal(String smsText, Calendar timeStamp, DataFile file, boolean showFoundTemplate) {
        FileLogger.logCall();
        SmsTemplatesProvider templatesProvider;

        try {
            templatesProvider = new SmsTemplatesProvider(file);
        } catch (MofixException e) {
            onError(e);
            return false;
        }

        DataSmsTemplate dataSmsTemplate = templatesProvider.findTemplate(smsText);
        if (dataSmsTemplate == null)
            return false;
        FileLogger.logMessage("template body - " + dataSmsTemplate.getTemplateBody());
        TemplateData templateData = dataSmsTemplate.getTemplateData(smsText);
        String account = dataSmsTemplate.getAccount();
        String dstAccount = dataSmsTemplate.getDstAccount();
        if (showFoundTemplate && eventListener != null){
            eventListener.foundTemplate(dataSmsTemplate, templateData, account, dstAccount);
            // When the listener declines to continue, no record is added, yet the message still
            // counts as handled.
            if (!eventListener.needToContinueAfterTemplateFound())
                return true;
        }

        // Checked only after a match, so a missing card never hides a not-found result.
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)){
            FileLogger.logCallDetailed(LogLevel.Trace);
            onError(context.getString(R.string.error_no_sd_card));
            return true;
        }
        try {
            // In the sync branch the subclass is responsible for saving; only the local branch
            // calls saveAndUpdate.
            if (cloudSettings.needToAutoSync() || cloudSettings.needToSyncBeforeClose()) {
                FileLogger.logMessage("auto sync - " + cloudSettings.needToAutoSync() + ", sync before close - "
                        + cloudSettings.needToSyncBeforeClose());
                addRecordWithSynchronization(file, dataSmsTemplate, templateData, timeStamp);
            } else {
                addRecord(file, dataSmsTemplate, templateData, timeStamp);
                file.saveAndUpdate(context);
            }
            return true;
        }catch (Exception e){
            onError(e);
        }
        return false;
    }

    /**
     * Uses the current time as the record time.
     */
    protected void addRecord(DataFile file, DataSmsTemplate dataSmsTemplate, TemplateData templateData) throws MofixException {
        Calendar calendar = Calendar.getInstance();
        addRecord(file, dataSmsTemplate, templateData, calendar);
    }

    protected void addRecord(DataFile file, DataSmsTemplate dataSmsTemplate, TemplateData templateData, Calendar timeStamp) throws MofixException {
        SmsData smsData = new SmsData(dataSmsTemplate, templateData);
        SmsAddition smsAddition = new SmsAddition(context, file, eventListener);
        smsAddition.addFromSmsRecord(smsData, timeStamp);
    }

    protected abstract void addRecordWithSynchronization(DataFile file, DataSmsTemplate dataSmsTemplate, TemplateData templateData, Calendar timeStamp) throws MofixException, IOException, XlsxException;

    /**
     * Created on first use from the cloud settings, with null passed as the first and third
     * arguments.
     */
    protected ICloudGateway getSynchronizer() {
        if (synchronizer == null)
            initSynchronizer();
        return synchronizer;
    }

    public boolean handleSms(String smsText) {
        return handleSms(smsText, Calendar.getInstance(), true);
    }

    public boolean handleSms(String smsText, Calendar timeStamp) {
        return handleSms(smsText, timeStamp, true);
    }

    protected void initSynchronizer() {
        synchronizer = cloudSettings.getCloudGateway(null, context, null);
    }

    /**
     * Logs the exception, then passes its message, which may be null, to the string overload.
     */
    protected void onError(Exception e) {
        FileLogger.log(e);
        onError(e.getMessage());
    }

    /**
     * Only logs; the event listener is not notified here, and subclasses can override this to
     * report errors.
     */
    protected void onError(String errorMessage){
        FileLogger.logMessage(errorMessage);
    }
}
