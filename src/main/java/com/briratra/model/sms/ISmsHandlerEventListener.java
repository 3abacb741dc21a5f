/*
 * Callbacks for SMS handling: whether a template was found, an error message, and whether to go on
 * adding the record after a match. It also receives notices of added flows.
 */
package com.briratra.model.sms;

import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;

public interface ISmsHandlerEventListener extends ISmsAddToFlowListener {
    boolean needToContinueAfterTemplateFound();
    void templateNotFound();
    void onError(String message);
    void foundTemplate(DataSmsTemplate template, TemplateData templateData, String accountName, String dstAccountName);
}
