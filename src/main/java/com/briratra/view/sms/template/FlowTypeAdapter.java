/*
 * Spinner adapter over the localized flow-type names. It maps each shown string to a FlowType and
 * back, using the same string resources for both directions.
 */
package com.briratra.view.sms.template;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;

public class FlowTypeAdapter extends ArrayAdapter<String> {
    FlowTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.new_templ_types));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public FlowType getType(int position) {
        String type = getItem(position);
        if (type == null)
            return null;

        // Matching ignores case; text matching none of the three strings gives null.
        if (type.equalsIgnoreCase(getContext().getString(R.string.new_templ_types_expense)))
            return FlowType.Expense;
        else if (type.equalsIgnoreCase(getContext().getString(R.string.new_templ_types_profit)))
            return FlowType.Profit;
        else if (type.equalsIgnoreCase(getContext().getString(R.string.new_templ_types_transfer)))
            return FlowType.Transfer;

        return null;
    }

    int getTypePosition(FlowType type) {
        String typeString = null;

        // Any other constant leaves typeString null and falls through to position 0.
        switch (type) {
            case Expense:
                typeString = getContext().getString(R.string.new_templ_types_expense);
                break;
            case Profit:
                typeString = getContext().getString(R.string.new_templ_types_profit);
                break;
            case Transfer:
                typeString = getContext().getString(R.string.new_templ_types_transfer);
                break;
        }

        if (typeString == null)
            return 0;

        // ArrayAdapter.getPosition returns -1 when the string is not among the items.
        return getPosition(typeString);
    }
}
