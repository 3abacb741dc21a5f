/*
 * Immutable descriptor of an extra field: its id, the flow type it belongs to, its FieldType and
 * its name, all fixed in the constructor.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.data.xlsx.flowtype.FlowType;

public class AdditionalField {

    private final int fieldId;

    private final FlowType flowType;

    /**
     * Decides whether AdditionalFieldValue normalises the value and which input type
     * FieldType.getInputType gives.
     */
    private final FieldType type;

    private final String fieldName;

    public AdditionalField(int fieldId, FlowType flowType, FieldType type, String fieldName) {
        this.fieldId = fieldId;
        this.flowType = flowType;
        this.type = type;
        this.fieldName = fieldName;
    }

    public int getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FlowType getFlowType() {
        return flowType;
    }

    public FieldType getType() {
        return type;
    }
}
