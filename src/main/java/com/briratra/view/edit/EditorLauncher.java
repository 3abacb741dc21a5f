/*
 * Passes a record between screens as intent extras holding its flow type, converted to an int, and
 * its row index. editRecord adds the edit mode name and starts ActivityEdit for a result under
 * EditRequest; copyRecord does the same in EditAndCopy mode. On the other side, getEditMode and
 * getRecordFromIntent read those extras back and resolve the record through the data file, and
 * getBundleWithRecordData also builds the result that the editor returns.
 */
package com.briratra.view.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.flowtype.FlowTypeConverter;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;

public class EditorLauncher {
    /**
     * Request code passed to startActivityForResult and checked by isEditRequest.
     */
    public static final int EditRequest = 3793;

    private static final String RowKey = "row";
    private static final String TypeKey = "type";
    private static final String EditModeKey = "edit_mode";

    public static void copyRecord(Activity activity, AccountingRecord record) {
        editRecord(activity, record, EditMode.EditAndCopy);
    }

    public static void editRecord(Activity activity, AccountingRecord record) {
        editRecord(activity, record, EditMode.Edit);
    }

    public static void editRecord(Activity activity, AccountingRecord record, EditMode editMode){
        Bundle b = getBundleWithRecordData(record);
        b.putString(EditModeKey, editMode.name());
        Intent intent = new Intent(activity, ActivityEdit.class);
        intent.putExtras(b);
        activity.startActivityForResult(intent, EditRequest);
    }

    public static Bundle getBundleWithRecordData(AccountingRecord record){
        Bundle b = new Bundle();
        b.putInt(TypeKey, FlowTypeConverter.convert(record.getFlowType()));
        b.putInt(RowKey, record.getRecordIndex());
        return b;
    }

    public static EditMode getEditMode(Bundle data){
        // A missing key defaults to Edit; an unrecognised name makes valueOf throw
        // IllegalArgumentException.
        return EditMode.valueOf(data.getString(EditModeKey, EditMode.Edit.name()));
    }

    /**
     * Returns null when the intent has no extras or when the record lookup throws.
     */
    public static AccountingRecord getRecordFromIntent(Intent intent, IDataFile dataFile){
        Bundle data = intent.getExtras();
        if (data == null) return null;

        FlowType type = getType(data);
        int row = getRow(data);

        try {
            return dataFile.getRecord(type, row);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getRow(Bundle data){
        // Bundle.getInt gives 0 when the key is missing.
        return data.getInt(RowKey);
    }

    public static FlowType getType(Bundle data){
        return FlowTypeConverter.convert(data.getInt(TypeKey));
    }

    public static boolean isEditRequest(int requestCode) {
        return requestCode == EditRequest;
    }

    public enum EditMode {
        Edit,
        EditAndCopy
    }
}
