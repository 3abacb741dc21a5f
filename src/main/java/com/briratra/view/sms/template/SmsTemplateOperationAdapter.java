/*
 * Operation-type choices for the template request dialog: the flow-type names from resources,
 * after one blank entry.
 */
package com.briratra.view.sms.template;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.briratra.R;

public class SmsTemplateOperationAdapter extends ArrayAdapter<String> {
    private void addElements(String[] elements) {
        for (String element : elements)
            add(element);
    }

    public SmsTemplateOperationAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The blank first entry is what the spinner selects at first, and
        // SendTemplateRequestDialog rejects an empty type, so the user must pick one.
        add("");
        addElements(context.getResources().getStringArray(R.array.new_templ_types));
    }
}
