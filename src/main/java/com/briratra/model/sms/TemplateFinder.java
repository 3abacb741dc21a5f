/*
 * Picks the template for an SMS. A template matches when parsing the text with it yields a sum
 * other than -1. Among the matches, the first one with a non-empty place value wins; otherwise the
 * first match is returned.
 */
package com.briratra.model.sms;

import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateFinder {
    private DataSmsTemplate getMostCorrespondingTemplate(List<DataSmsTemplate> templates) {
        if (templates.size() == 0) return null;
        List<DataSmsTemplate> withPlace = new ArrayList<>();
        List<DataSmsTemplate> withoutPlace = new ArrayList<>();
        for (DataSmsTemplate template : templates) {
            String place = template.getPlaceValue();
            if (place == null || place.equals("")) withoutPlace.add(template);
            else withPlace.add(template);
        }
        // Example: matches [A with no place, B with a place] return B even though A comes first.
        if (withPlace.size() > 0) return withPlace.get(0);
        if (withoutPlace.size() > 0) return withoutPlace.get(0);
        return null;
    }

    public DataSmsTemplate findCorrespondingTemplate(List<DataSmsTemplate> templates, String sms) {
        List<DataSmsTemplate> correspondingTemplates = new ArrayList<>();
        for (DataSmsTemplate template : templates) {
            if (template.getTemplateData(sms).getSum() != -1)
                correspondingTemplates.add(template);
        }
        return getMostCorrespondingTemplate(correspondingTemplates);
    }

}
