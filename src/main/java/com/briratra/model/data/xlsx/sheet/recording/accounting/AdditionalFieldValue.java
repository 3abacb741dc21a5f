/*
 * Pairs an AdditionalField with its stored value text and normalises numeric values when they are
 * read.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.utils.NumberCorrector;

public class AdditionalFieldValue {

    private final AdditionalField additionalField;

    private final String value;

    public AdditionalFieldValue(AdditionalField additionalField, String value) {
        this.additionalField = additionalField;
        this.value = value;
    }

    public AdditionalField getAdditionalField() {
        return additionalField;
    }

    /**
     * Only a Numeric field with non-empty text goes through correctWithoutConversion, and it does
     * so on each call. Other types, null and "" come back unchanged.
     */
    public String getValue() {
        return additionalField.getType() != FieldType.Numeric || value == null || value.length() == 0 ? value : NumberCorrector
                .correctWithoutConversion(value);
    }
}
