/*
 * SmsHandler variant for incoming messages that reports through a SilentSmsHandleEventListener.
 * When sync is required, it hands the record to CloudServiceController.addSmsWithSync.
 */
package com.briratra.model.sms;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.cloud.service.CloudServiceController;
import com.briratra.model.cloud.service.workers.SilentSmsHandleEventListener;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;

import java.io.IOException;
import java.util.Calendar;

public class ReceivedSmsHandler extends SmsHandler {

    public ReceivedSmsHandler(Context context) {
        super(context, new SilentSmsHandleEventListener(context));
    }

    @Override
    protected void addRecordWithSynchronization(DataFile dataFile, DataSmsTemplate template, TemplateData templateData, Calendar timeStamp) throws MofixException, IOException, XlsxException {
        CloudServiceController.addSmsWithSync(context, template, templateData, timeStamp);
    }
}
