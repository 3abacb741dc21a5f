/*
 * Generic base for sheets whose data rows map to records of type T. getColumnsPositions finds the
 * four column indices from resource-string column names. getRecord then reads one row's cells into
 * a T through the subclass's createNewRecord, and setRecord writes the four values back. The
 * column fields start at 0 until getColumnsPositions fills them. Loops over rows start at 1, so
 * row 0 is never read as a record.
 */
package com.briratra.model.data.xlsx.sheet.recording;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.Sheet;
import com.briratra.model.data.xlsx.sheet.SheetWithAccount;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;
import com.briratra.model.utils.NumberCorrector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class RecordSheet<T extends Record> extends Sheet implements SheetWithAccount {

    protected int sumColumn;

    protected int dateColumn;

    protected int accountColumn;

    protected int descriptionColumn;

    public RecordSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    /**
     * Date text comes from FlowDateConverter.convert, and the cell gets the sheet's date style
     * rather than the default style.
     */
    protected Cell createDateCell(Calendar date) {
        String strDate = FlowDateConverter.convert(date);
        Cell cell = new Cell();
        cell.setStyle(getDateStyle());
        cell.setValue(strDate);
        return cell;
    }

    /**
     * Subclass hook that getRecord calls with the row index and the values read from that row.
     */
    protected abstract T createNewRecord(int index, Calendar date, String sum, String account,
                                         String description);

    protected Cell createNumberCell(String value, String style) {
        Cell cell = new Cell(style);
        cell.setValue(value);
        return cell;
    }

    public void deleteRecord(T record) {
        deleteRow(record.getRecordIndex());
    }

    protected abstract int getAccountColumnStringId();

    /**
     * Holds getRowCount() - 1 records; it is empty when the sheet has one row or none.
     */
    public List<T> getAllRecords() {
        List<T> result = new ArrayList<>();
        for (int i = 1; i < getRowCount(); i++)
            result.add(getRecord(i));
        return result;
    }

    /**
     * Sum, date and description headers are fixed, but the account header comes from the subclass,
     * so each sheet type can name that column differently.
     */
    @Override
    protected void getColumnsPositions() throws XlsxException {
        sumColumn = getColPosition(R.string.column_sum);
        dateColumn = getColPosition(R.string.column_date);
        descriptionColumn = getColPosition(R.string.column_descr);
        accountColumn = getColPosition(getAccountColumnStringId());
    }

    public T getRecord(int rowIndex) {
        Cell cell = getCell(rowIndex, dateColumn);
        Calendar date = getDateFromCell(cell);
        // The sum is taken as raw cell text and its decimal separator normalised here;
        // Record.setSum normalises it again.
        cell = getCell(rowIndex, sumColumn);
        String sum = getElementVal(cell, false);
        sum = NumberCorrector.correctDecimalSeparator(sum);
        String description = getStringValue(rowIndex, descriptionColumn);
        String account = getStringValue(rowIndex, accountColumn);
        return createNewRecord(rowIndex, date, sum, account, description);
    }

    protected String getStringValue(int rowIndex, int colIndex) {
        Cell cell = getCell(rowIndex, colIndex);
        return getElementVal(cell, false);
    }

    /**
     * Visits every row from 1 on and rewrites the account cell only where the stored name matches
     * exactly.
     */
    @Override
    public void renameAccount(String name, String newAccountName) {
        for (int i = 1; i < getRowCount(); i++)
            renameAccountInRowIfNeeded(i, name, newAccountName);
    }

    protected void renameAccountInRowIfNeeded(int rowIndex, int colIndex, String name,
                                              String newName) {
        String recordAccountName = getStringValue(rowIndex, colIndex);
        // The match is case-sensitive, unlike the equalsIgnoreCase match in
        // AccountingSheet.getColumnSum.
        if (!recordAccountName.equals(name))
            return;
        // The new name may yield no cell, and that result is passed to setCellWithCheck as it is.
        Cell cell = createCellOrGetNull(newName, getDefaultStyle());
        setCellWithCheck(cell, rowIndex, colIndex);
    }

    protected void renameAccountInRowIfNeeded(int rowIndex, String name, String newName) {
        renameAccountInRowIfNeeded(rowIndex, accountColumn, name, newName);
    }

    /**
     * The value written to the account column comes from the account argument. It may give no
     * cell, through createCellOrGetNull.
     */
    protected void setRecord(Calendar date, String sum, String account, String description,
                             int rowIndex) {
        // All four cells are built before any is written. The sum is written as
        // NumberCorrector.correctString text in the default style.
        String defaultStyle = getDefaultStyle();
        Cell dateCell = createDateCell(date);
        Cell sumCell = createNumberCell(NumberCorrector.correctString(sum), defaultStyle);
        Cell descriptionCell = createCell(description, defaultStyle);
        Cell accountCell = createCellOrGetNull(account, defaultStyle);
        setCellWithCheck(dateCell, rowIndex, dateColumn);
        setCellWithCheck(sumCell, rowIndex, sumColumn);
        setCellWithCheck(descriptionCell, rowIndex, descriptionColumn);
        setCellWithCheck(accountCell, rowIndex, accountColumn);
    }
}
