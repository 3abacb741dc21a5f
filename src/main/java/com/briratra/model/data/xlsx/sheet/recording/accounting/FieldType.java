/*
 * Kinds of value an additional field can hold, with a mapping to Android InputType flags.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import android.text.InputType;

public enum FieldType {

    Unknown,
    String,
    Numeric,
    Date;

    /**
     * Numeric gives decimal-number input and String gives plain text; Unknown, Date and null give
     * TYPE_NULL.
     */
    public static int getInputType(FieldType fieldType) {
        if (fieldType == FieldType.Numeric)
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        if (fieldType == FieldType.String)
            return InputType.TYPE_CLASS_TEXT;
        return InputType.TYPE_NULL;
    }
}
