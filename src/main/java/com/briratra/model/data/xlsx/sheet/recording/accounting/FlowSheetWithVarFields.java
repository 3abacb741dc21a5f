/*
 * Manages up to ten user-defined columns placed right after a flow sheet's standard columns, the
 * rightmost of which is given by getLastColumnIndex. The field list is built lazily from the
 * header row. The ten cells after the last standard column are read, and every slot up to the last
 * titled one becomes a field. Its type comes from AdditionalFieldsInfoHolder or, when that reports
 * Unknown, is inferred from the column's data rows. Most public methods first call
 * initAdditionalFieldIfNeeded, so the cache, the per-index types in the holder and the header must
 * stay in step. Values are read and written at first additional column + fieldId.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import android.content.Context;

import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;
import com.briratra.model.settings.AdditionalFieldsInfoHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FlowSheetWithVarFields extends AccountingSheet {

    /**
     * Bounds both the number of header slots scanned and the number of fields
     * canAddAdditionalField allows.
     */
    public static final int MaximumAdditionalFieldsCount = 10;

    /**
     * Lazily built from the header row on first use; becomes an empty list if building throws.
     */
    private List<AdditionalField> additionalFields;

    public FlowSheetWithVarFields(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    private void addNewColumn(String columnName) {
        // The new title goes at getColumnCount(), just past the columns the sheet currently has.
        setTitle(columnName, getColumnCount());
    }

    private void addValue(int row, int col, AdditionalFieldValue additionalValue) {
        String value = additionalValue.getValue();
        Cell cell;
        // Numeric fields get a number cell in the default style, and every other type goes through
        // createDefaultStyleOrGetNull.
        if (additionalValue.getAdditionalField().getType() == FieldType.Numeric)
            cell = createNumberCell(value, getDefaultStyle());
        else
            cell = createDefaultStyleOrGetNull(value);
        Cell currentCell = getCell(row, col);
        // An empty slot is filled through setCellWithCheck, while an occupied one is overwritten
        // with setCell.
        if ((currentCell == null))
            setCellWithCheck(cell, row, col);
        else
            setCell(cell, row, col);
    }

    /**
     * Builds fields for indexes 0..maxAdditionalFieldIndex, including untitled slots in between,
     * and -1 yields an empty list. For example, titles in slots 0 and 2 give three fields, and
     * slot 1 has a null or empty name.
     */
    private List<AdditionalField> getAdditionalFields(int maxAdditionalFieldIndex,
            int firstAdditionalColumnPosition, List<String> columnNames, Context context) {
        List<AdditionalField> additionalFields = new ArrayList<>();
        if (maxAdditionalFieldIndex == -1)
            return additionalFields;
        AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
        for (int i = 0; i <= maxAdditionalFieldIndex; i++)
            additionalFields.add(getField(columnNames.get(i), firstAdditionalColumnPosition, i, infoHolder));
        return additionalFields;
    }

    /**
     * Column is firstAdditionalColumn + fieldId, so with the last standard column at 3, fieldId 2
     * reads column 6. String fields use getStringValue and Numeric ones the raw cell value, while
     * any other type yields null.
     */
    private String getAdditionalValue(FieldType additionalFieldType, int fieldId, int row, int firstAdditionalColumn) {
        int col = firstAdditionalColumn + fieldId;
        if (additionalFieldType == FieldType.String)
            return getStringValue(row, col);
        else if (additionalFieldType == FieldType.Numeric)
            return getCellValue(row, col);
        else
            return null;
    }

    private AdditionalFieldValue getAdditionalValueForItem(AdditionalField additionalField, int row,
            int firstAdditionalColumn) {
        String value = getAdditionalValue(additionalField.getType(), additionalField.getFieldId(), row,
                firstAdditionalColumn);
        return new AdditionalFieldValue(additionalField, value);
    }

    /**
     * Gives "" rather than null for a missing cell or a cell without a value.
     */
    private String getCellValue(int row, int col) {
        Cell cell = getCell(row, col);
        if (cell == null || cell.getValue() == null)
            return "";
        return cell.getValue();
    }

    protected abstract FlowType getFlowType();

    /**
     * Ensures the cache exists, then maps an id to its column, and ids above the field count give
     * -1. With the last standard column at 3, fieldId 0 maps to column 4.
     */
    private int getColumnIndexByFieldId(int fieldId, Context context) {
        initAdditionalFieldIfNeeded(context);
        if (fieldId > additionalFields.size())
            return -1;
        return getLastStandardColumnPosition() + 1 + fieldId;
    }

    private FieldType getColumnType(int columnIndex) {
        // A column is Numeric only if every non-empty data cell parses as a number, so an
        // all-empty column counts as Numeric. Any other column is String, whether or not a
        // shared-string cell is found.
        if (isNumber(columnIndex)) {
            return FieldType.Numeric;
        } else if (isString(columnIndex)) {
            return FieldType.String;
        } else {
            return FieldType.String;
        }
    }

    private AdditionalField getField(String columnName, int firstAdditionalColumnPosition, int i,
            AdditionalFieldsInfoHolder infoHolder) {
        // The stored type for slot i takes precedence, and only Unknown falls back to inferring it
        // from that column's data.
        FieldType type = infoHolder.getFieldType(i);
        if (type == FieldType.Unknown)
            type = getColumnType(firstAdditionalColumnPosition + i);
        return new AdditionalField(i, getFlowType(), type, columnName);
    }

    private int getFirstAdditionalColumn() {
        return getLastStandardColumnPosition() + 1;
    }

    private int getLastStandardColumnPosition() {
        // initAdditionalFields treats -1 here as no standard columns and builds no fields.
        return getLastColumnIndex();
    }

    /**
     * Exceptions are only printed, and additionalFields then falls back to an empty list.
     */
    private void initAdditionalFieldIfNeeded(Context context) {
        // Any non-null list, even an empty one, is reused until deleteField sets the cache back to
        // null.
        if (additionalFields != null)
            return;
        try {
            additionalFields = initAdditionalFields(context);
        } catch (XlsxException e) {
            e.printStackTrace();
            additionalFields = new ArrayList<>();
        }
    }

    private List<AdditionalField> initAdditionalFields(Context context) throws XlsxException {
        List<String> columnNames = new ArrayList<>();
        int position = getLastStandardColumnPosition();
        if (position == -1)
            return new ArrayList<>();
        int firstAdditionalColumnPosition = position + 1;
        int maxAdditionalFieldIndex = -1;
        // All ten slots are scanned rather than stopping at the first blank, so a gap in titles
        // does not hide later fields. maxAdditionalFieldIndex ends at the last titled slot.
        for (int i = 0; i < MaximumAdditionalFieldsCount; i++) {
            // Row 0 is the header row holding field titles.
            String additionalColumnName = getStringCellValue(0, firstAdditionalColumnPosition + i);
            if (additionalColumnName != null && additionalColumnName.length() > 0)
                maxAdditionalFieldIndex = i;
            columnNames.add(additionalColumnName);
        }
        return getAdditionalFields(maxAdditionalFieldIndex, firstAdditionalColumnPosition, columnNames, context);
    }

    private boolean hasNoDateValues(int colIndex) {
        // Data rows start at 1 to skip the header. The method returns false at the first non-empty
        // cell FlowDateConverter recognises as a date, and true otherwise, including for an empty
        // column.
        for (int rowIndex = 1; rowIndex < getRowCount(); rowIndex++) {
            String cellValue = getStringValue(rowIndex, colIndex);
            if (cellValue == null || cellValue.length() == 0)
                continue;
            if (FlowDateConverter.isDate(cellValue))
                return false;
        }
        return true;
    }

    private boolean isNumber(int colIndex) {
        for (int rowIndex = 1; rowIndex < getRowCount(); rowIndex++) {
            String cellValue = getStringValue(rowIndex, colIndex);
            if (cellValue == null || cellValue.length() == 0)
                continue;
            if (!isNumber(cellValue))
                return false;
        }
        return true;
    }

    private boolean isNumber(String s) {
        // The text "null", in any letter case, counts as numeric, so such cells do not stop a
        // column from inferring as Numeric.
        if (s.equalsIgnoreCase("null"))
            return true;
        try {
            Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private boolean isString(int colIndex) {
        for (int rowIndex = 1; rowIndex < getRowCount(); rowIndex++) {
            Cell cell = getCell(rowIndex, colIndex);
            // "s" is the XLSX shared-string cell type, and one such data cell is enough.
            if (cell != null && cell.getType() != null && cell.getType().equals("s"))
                return true;
        }
        return false;
    }

    private void setTitle(String columnName, int colIndex) {
        Cell cell = createCell(columnName, getBoldStyle());
        setCellWithCheck(cell, 0, colIndex);
    }

    public void addNewField(FieldType type, String columnName, Context context) {
        // Does nothing once ten fields exist. canAddAdditionalField also ensures the cache is
        // loaded before its size is used as the new field's index.
        if (!canAddAdditionalField(context))
            return;
        addNewColumn(columnName);
        int index = additionalFields.size();
        AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
        // The type is stored under the index equal to the current field count, matching the
        // position of the new header column in the field list.
        infoHolder.setFieldType(index, type);
        additionalFields.add(new AdditionalField(index, getFlowType(), type, columnName));
    }

    public boolean canAddAdditionalField(Context context) {
        initAdditionalFieldIfNeeded(context);
        return (additionalFields.size() < MaximumAdditionalFieldsCount);
    }

    public void changeField(int fieldId, String newName, FieldType newType, Context context) {
        // Renames the header in place and stores the new type, while the cached AdditionalField
        // object is not touched here.
        int columnIndex = getColumnIndexByFieldId(fieldId, context);
        if (columnIndex == -1)
            return;
        setTitle(newName, columnIndex);
        AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
        infoHolder.setFieldType(fieldId, newType);
    }

    public void deleteField(int fieldId, Context context) {
        int columnIndex = getColumnIndexByFieldId(fieldId, context);
        if (columnIndex == -1)
            return;
        // getColumnIndexByFieldId accepts an id equal to the field count, so this second check
        // rejects it before anything is removed.
        if (fieldId >= additionalFields.size())
            return;
        removeColumn(columnIndex);
        AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
        // Clears the stored type of the last slot, then rewrites types from fieldId onward so
        // stored indexes follow the shifted fields; the field list is then rebuilt from the header.
        infoHolder.setFieldType(additionalFields.size() - 1, FieldType.Unknown);
        // Example with fields 0..2 and fieldId 1: the type stored for slot 2 becomes Unknown, then
        // slot 1 receives old field 2's type.
        additionalFields.remove(fieldId);
        for (int i = fieldId; i < additionalFields.size(); i++) {
            AdditionalField field = additionalFields.get(i);
            infoHolder.setFieldType(i, field.getType());
        }
        additionalFields = null;
    }

    public List<AdditionalField> getAdditionalFields(Context context) {
        initAdditionalFieldIfNeeded(context);
        return additionalFields;
    }

    /**
     * Uses the field's own id directly, without loading the cache.
     */
    public AdditionalFieldValue getAdditionalValueForItem(AdditionalField additionalField, int row) {
        return getAdditionalValueForItem(additionalField, row, getFirstAdditionalColumn());
    }

    public List<AdditionalFieldValue> getAdditionalValuesForItem(Context context, int row) {
        initAdditionalFieldIfNeeded(context);
        int firstAdditionalColumnPosition = getFirstAdditionalColumn();
        List<AdditionalFieldValue> values = new ArrayList<>();
        for (AdditionalField additionalField : additionalFields) {
            AdditionalFieldValue value = getAdditionalValueForItem(additionalField, row,
                    firstAdditionalColumnPosition);
            values.add(value);
        }
        return values;
    }

    /**
     * Counts data rows per non-empty value of one field, so values "a", "b", "a", "" give {a=2,
     * b=1}. An id out of range gives an empty map.
     */
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, int fieldId) {
        initAdditionalFieldIfNeeded(context);
        Map<String, Integer> dictionary = new HashMap<>();
        if (fieldId >= additionalFields.size())
            return dictionary;
        AdditionalField additionalField = additionalFields.get(fieldId);
        FieldType fieldType = additionalField.getType();
        int firstAdditionalColumn = getFirstAdditionalColumn();
        for (int row = 1; row < sheet.getRowCount(); row++) {
            String additionalValue = getAdditionalValue(fieldType, fieldId, row, firstAdditionalColumn);
            if (additionalValue == null || additionalValue.length() == 0)
                continue;
            if (!dictionary.containsKey(additionalValue))
                dictionary.put(additionalValue, 1);
            else {
                int frequency = dictionary.get(additionalValue);
                dictionary.put(additionalValue, frequency + 1);
            }
        }
        return dictionary;
    }

    protected int getLastColumnIndex() {
        // Returns the rightmost of the four standard columns, and subclasses widen it with their
        // own columns.
        return Math.max(Math.max(Math.max(sumColumn, dateColumn), descriptionColumn), accountColumn);
    }

    protected void saveAdditionalValues(List<AdditionalFieldValue> additionalValues, int row) {
        int firstAdditionalColumn = getLastStandardColumnPosition() + 1;
        // Each value lands at first additional column + its field id, so list order does not
        // matter and fields missing from the list are left unchanged.
        for (AdditionalFieldValue additionalValue : additionalValues) {
            int additionalColumnIndex = firstAdditionalColumn + additionalValue.getAdditionalField().getFieldId();
            addValue(row, additionalColumnIndex, additionalValue);
        }
    }

}
