package com.briratra.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The type of each additional field, by field index, and the last values typed into the fields
 * of each flow, by field name.
 */
public class AdditionalFieldsInfoHolder extends SettingsBase {

    private static final String FieldTypeKey = "additional_field_type_";
    private static final String FieldValuesKey = "additional_values_";

    public AdditionalFieldsInfoHolder(Context context) {
        super(context);
    }

    public void clearFieldValues(FlowType flowType) {
        putString(FieldValuesKey + flowType.name(), null);
    }

    /**
     * Unknown when no type is stored for the index.
     */
    public FieldType getFieldType(int fieldIndex) {
        try {
            return FieldType.valueOf(getString(FieldTypeKey + fieldIndex, FieldType.Unknown.name()));
        } catch (IllegalArgumentException e) {
            return FieldType.Unknown;
        }
    }

    /**
     * Never null; stored values that cannot be read give an empty map.
     */
    public Map<String, String> getFieldValues(FlowType flowType) {
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(getString(FieldValuesKey + flowType.name(), "{}"));
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                values.put(name, json.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    //Use private preferences
    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    public void saveFieldValues(FlowType flowType, Map<String, String> values) {
        putString(FieldValuesKey + flowType.name(), new JSONObject(values).toString());
    }

    public void setFieldType(int fieldIndex, FieldType fieldType) {
        putString(FieldTypeKey + fieldIndex, fieldType.name());
    }
}
