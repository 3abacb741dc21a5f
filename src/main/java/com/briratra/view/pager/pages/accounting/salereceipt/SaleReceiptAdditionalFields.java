/*
 * Looks up the extra columns of the data file's expense sheet that sale receipts use, and creates
 * them on request; their names come from string resources. Lookups match a column by exact,
 * case-sensitive name and return the first match or null. tryGetField creates a missing column and
 * then looks it up again, while retrieveGroupField only looks it up. Both turn an IOException or
 * XlsxException into a printed stack trace and a null result.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;

import java.io.IOException;
import java.util.List;

public class SaleReceiptAdditionalFields {
    static boolean fieldExists(Context context, String fieldName, IDataFile dataFile) {
        return findFieldByName(fieldName, dataFile.getSheetExpense().getAdditionalFields(context)) != null;
    }

    private static AdditionalField findFieldByName(String fieldName, List<AdditionalField> savedFields) {
        // Linear scan; an empty list yields null.
        for (AdditionalField additionalField : savedFields) {
            if (additionalField.getFieldName().equals(fieldName)) {
                return additionalField;
            }
        }

        return null;
    }

    public static AdditionalField findGroupField(Context context, List<AdditionalField> additionalFields) {
        // Searches a list the caller already holds, without reading the data file.
        return findFieldByName(getGroupAdditionalFieldName(context), additionalFields);
    }

    private static AdditionalField getField(Context context, String fieldName, FieldType fieldType, IDataFile dataFile)
            throws IOException, XlsxException {
        // The column is added only when absent, so repeated calls do not duplicate it; an existing
        // column is returned as is, even when its type differs from fieldType.
        if (!fieldExists(context, fieldName, dataFile)) {
            dataFile.getSheetExpense().addNewField(fieldType, fieldName, context);
        }

        // The list is read again after the add, so a missing Numeric price column is added first
        // and then found in the fresh list.
        return findFieldByName(fieldName, dataFile.getSheetExpense().getAdditionalFields(context));
    }

    static String getGroupAdditionalFieldName(Context context) {
        return context.getString(R.string.sale_receipts_group_field);
    }

    static String getPriceAdditionalFieldName(Context context) {
       return context.getString(R.string.sale_receipts_price_field);
    }

    static String getQuantityAdditionalFieldName(Context context) {
        return context.getString(R.string.sale_receipts_quantity_field);
    }

    private static AdditionalField retrieveField(Context context, String fieldName, IDataFile dataFile)
            throws IOException, XlsxException {
        return findFieldByName(fieldName, dataFile.getSheetExpense().getAdditionalFields(context));
    }

    public static AdditionalField retrieveGroupField(Context context, IDataFile dataFile) {
        return tryRetrieveField(context, getGroupAdditionalFieldName(context), dataFile);
    }

    static AdditionalField tryGetField(Context context, String fieldName, FieldType fieldType, IDataFile dataFile) {
        try {
            return getField(context, fieldName, fieldType, dataFile);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static AdditionalField tryRetrieveField(Context context, String fieldName, IDataFile dataFile) {
        try {
            return retrieveField(context, fieldName, dataFile);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
