package com.briratra.model.cloud.service.workers;

import android.content.Context;

import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.service.SmsData;
import com.briratra.model.cloud.service.SyncService;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.sms.SmsAddition;
import com.briratra.model.utils.FileLogger;

import java.io.IOException;
import java.util.Calendar;

/**
 * Adds a parsed SMS between a download and an upload of the data file, or only locally when the
 * cloud can't be reached. The service leaves the foreground when the work is done.
 */
public class SmsAddCloudWorker extends CloudWorker {
    private final SmsData smsData;
    private final Calendar timeStamp;
    private final SyncService service;
    private final DataFile dataFile;

    public SmsAddCloudWorker(Context context, SmsData smsData, Calendar timeStamp, SyncService service) throws IOException, XlsxException {
        super(context);
        this.smsData = smsData;
        this.timeStamp = timeStamp;
        this.service = service;
        dataFile = DataFile.getInstance(context);
    }

    /**
     * Returns true when the record was added and saved. The record gets the message's time.
     */
    private boolean addRecord() {
        Context context = getContext().get();
        if (context == null)
            return false;
        try {
            new SmsAddition(context, dataFile, new SilentSmsHandleEventListener(context))
                    .addFromSmsRecord(smsData, timeStamp);
            dataFile.saveAndUpdate(context);
            return true;
        } catch (Exception e) {
            FileLogger.log(e);
            return false;
        }
    }

    @Override
    protected void doCloudOperation() {
        // A gateway that is not connected only queues operations until an activity signs it in,
        // so the record is added offline.
        if (!synchronizer.isConnected()) {
            doOperationOffline();
            return;
        }
        // On a failed download the local file is kept and the record goes into it.
        synchronizer.download((Completer.Status status) -> {
            if (addRecord())
                synchronizer.upload((Completer.Status s) -> service.stopForegroundIfNeeded());
            else
                service.stopForegroundIfNeeded();
        });
    }

    @Override
    protected void doOperationOffline() {
        addRecord();
        service.stopForegroundIfNeeded();
    }
}
