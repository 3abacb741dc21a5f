/*
 * Base for typed worksheet views that sit on an XlsxSheet and resolve cell text, numbers and dates
 * through the DataFile, whose string table also receives every new string cell. Subclasses find
 * their column indexes by title in getColumnsPositions, which runs in the constructor and again on
 * refresh. Row scans and deletions here leave row 0 alone.
 */
package com.briratra.model.data.xlsx.sheet;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public abstract class Sheet {
    protected DataFile dataFile;

    protected XlsxSheet sheet;

    /**
     * A missing column here is only printed, so the object is still built; refresh lets the same
     * XlsxException reach the caller.
     */
    public Sheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        this.sheet = sheet;
        this.dataFile = dataFile;
        try {
            getColumnsPositions();
        } catch(XlsxException ex) {
            ex.printStackTrace();
        }
    }

    protected Cell createCell(String val, String style) {
        Cell cell = new Cell(style);
        if (val != null) {
            cell.setType("s");
            cell.setValue(String.valueOf(dataFile.getStrings().addString(val)));
        }
        return cell;
    }

    /**
     * Unlike createCell, a null or empty value yields no cell at all rather than an empty styled
     * one.
     */
    protected Cell createCellOrGetNull(String val, String style) {
        if (val != null && val.length() > 0) {
            return createCell(val, style);
        }
        return null;
    }

    protected Cell createDefaultStyleCell(String val) {
        return createCell(val, sheet.getDefaultStyle());
    }

    protected Cell createDefaultStyleOrGetNull(String val) {
        return createCellOrGetNull(val, sheet.getDefaultStyle());
    }

    protected void deleteRow(int i) {
        sheet.deleteRow(i);
    }

    /**
     * Walks from the last row down to 1, so deleting a row never shifts one that is still to be
     * checked; row 0 is never tested, and matching ignores case.
     */
    protected void deleteRowsInSheetWithValue(String value, int colInd) {
        for (int i = sheet.getRowCount() - 1; i > 0; i--) {
            if (isCellHasTheSameValue(value, colInd, i)) {
                sheet.deleteRow(i);
            }
        }
    }

    protected void deleteRowsInSheetWithValues(String value, int colInd, String value2, int colInd2) {
        for (int i = sheet.getRowCount() - 1; i > 0; i--) {
            if (isCellHasTheSameValue(value, colInd, i) && isCellHasTheSameValue(value2, colInd2, i)) {
                sheet.deleteRow(i);
            }
        }
    }

    /**
     * Takes the style of cell (0,0) on the profit sheet, or failing that on the expense sheet; a
     * null anywhere along either chain falls through, and null is returned when both fail.
     */
    protected String getBoldStyle() {
        try {
            return dataFile.getSheetProfit().getSheet().getCell(0, 0).getStyle();
        } catch (NullPointerException e) {
        }
        try {
            return dataFile.getSheetExpense().getSheet().getCell(0, 0).getStyle();
        } catch (NullPointerException e) {
        }
        return null;
    }

    protected abstract void getColumnsPositions() throws XlsxException;

    protected Cell getCell(int i, int j) {
        return sheet.getCell(i, j);
    }

    /**
     * Resolves the string resource to a column title and looks it up as the String overload does.
     */
    protected int getColPosition(int stringId) throws XlsxException {
        return getColPosition(StringHelper.getString(stringId));
    }

    /**
     * A -1 from getCol means no such column; it becomes an XlsxException whose message names the
     * column and this sheet.
     */
    protected int getColPosition(String colName) throws XlsxException {
        final int pos = sheet.getCol(colName, dataFile.getStrings());
        if (pos == -1) {
            throw new XlsxException(String.format(StringHelper.getString(R.string.error_column_not_found), colName,
                    getSheetName()));
        }
        return pos;
    }

    protected int getColumnCount() {
        return sheet.getColCount();
    }

    /**
     * Converts the cell's text, read without the check flag, through FlowDateConverter.
     */
    protected Calendar getDateFromCell(Cell cell) {
        return FlowDateConverter.convert(getElementVal(cell, false));
    }

    /**
     * Style index of the date format, as text for a cell's style attribute.
     */
    protected String getDateStyle() {
        return String.valueOf(dataFile.getStyles().getDateIndex());
    }

    protected String getDefaultStyle() {
        return sheet.getDefaultStyle();
    }

    protected double getElementDoubleVal(Cell cell, double defaultValue) {
        return dataFile.getElementDoubleVal(cell, defaultValue);
    }

    protected String getElementVal(Cell cell, boolean check) {
        return dataFile.getElementVal(cell, check);
    }

    protected String getExpenseDefaultStyle() {
        return dataFile.getSheetExpense().getDefaultStyle();
    }

    public String getPath() {
        return sheet.getPath();
    }

    public int getRowCount() {
        return sheet.getRowCount();
    }

    public XlsxSheet getSheet() {
        return sheet;
    }

    protected abstract String getSheetName();

    protected String getStringCellValue(int rowInd, int colInd) {
        Cell cell = sheet.getCell(rowInd, colInd);
        return dataFile.getElementVal(cell, false);
    }

    /**
     * Ignores letter case; the cell text must be non-null, since equalsIgnoreCase is called on it.
     */
    protected boolean isCellHasTheSameValue(String value, int colInd, int rowInd) {
        return getStringCellValue(rowInd, colInd).equalsIgnoreCase(value);
    }

    public void refresh() throws XlsxException {
        getColumnsPositions();
    }

    protected void removeColumn(int column) {
        sheet.deleteColumn(column);
    }

    public void save(OutputStream out) throws IOException, XlsxException {
        sheet.save(out);
    }

    protected void setCell(Cell cell, int i, int column) {
        sheet.setCell(cell, i, column);
    }

    protected void setCellWithCheck(Cell cell, int i, int column) {
        sheet.setCellWithCheck(cell, i, column);
    }
}
