/*
 * Holds the data file's templates, read once at construction, and looks up the template for an SMS
 * body or all templates of a sender.
 */
package com.briratra.model.sms.check;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.sms.Sms;
import com.briratra.model.sms.TemplateFinder;

import java.util.ArrayList;
import java.util.List;

public class SmsTemplatesProvider {
    List<DataSmsTemplate> templates;

    public SmsTemplatesProvider(DataFile dataFile) throws MofixException {
        templates = dataFile.getTemplates();
    }

    public DataSmsTemplate findTemplate(Sms sms) {
        return findTemplate(sms.getBody());
    }

    public DataSmsTemplate findTemplate(String body) {
        TemplateFinder templateFinder = new TemplateFinder();
        return templateFinder.findCorrespondingTemplate(templates, body);
    }

    /**
     * Returns the provider's own template objects, matched by sender ignoring case, so changes
     * made to them are seen by later lookups.
     */
    public List<DataSmsTemplate> getTemplatesBySender(String sender) {
        List<DataSmsTemplate> result = new ArrayList<>();
        for (DataSmsTemplate template : templates) {
            if (template.getSender().equalsIgnoreCase(sender)) result.add(template);
        }
        return result;
    }

}
