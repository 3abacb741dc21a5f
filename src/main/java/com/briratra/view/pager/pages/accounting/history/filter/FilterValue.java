/*
 * Pairs an additional field with the text its value must contain to pass FilterByAdditionalFields.
 */
package com.briratra.view.pager.pages.accounting.history.filter;

import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;

public class FilterValue {
    final AdditionalField field;
    final String value;

    public FilterValue(AdditionalField field, String value) {
        this.field = field;
        this.value = value;
    }
}
