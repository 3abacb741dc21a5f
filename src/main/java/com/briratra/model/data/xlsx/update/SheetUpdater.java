/*
 * Base for per-sheet layout upgrades, where each subclass's update looks up headers by localized
 * name, inserts the missing ones and reports whether it changed the sheet. The shared helpers
 * write shared-string header cells and move a column by copying every row's cell to the target and
 * then clearing the source.
 */
package com.briratra.model.data.xlsx.update;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

public abstract class SheetUpdater {

    /**
     * Copies the cell of every row, header included, from one column to the other.
     */
    private void moveCells(XlsxSheet sheet, int fromColumnNumber, int toColumnNumber) {
        for (int row = 0; row < sheet.getRowCount(); row++) {
            Cell fromCell = sheet.getCell(row, fromColumnNumber);
            sheet.setCellWithCheck(fromCell, row, toColumnNumber);
        }
    }

    /**
     * Writes the account header at column 4 of row 0 when absent.
     */
    protected boolean addAccountColumn(XlsxSheet sheet, DataFile df) {
        String columnAccount = StringHelper.getString(R.string.column_account);
        int c = sheet.getCol(columnAccount, df.getStrings());
        if (c == -1) {
            String style = getBoldStyle(df);
            int r = 0;
            setCell(sheet, df.getStrings(), columnAccount, style, r, 4);
            return true;
        }
        return false;
    }

    protected boolean addSubcategoriesToFlow(XlsxSheet sheet, DataFile df) {
        int c = sheet.getCol(StringHelper.getString(R.string.column_subcat), df.getStrings());
        int r = 0;
        if (c != -1) {
            return false;
        }

        // Column 4 is moved to 5 before 3 moves to 4; the reverse order would overwrite column 4
        // and lose it. Columns 3=A and 4=B become 4=A and 5=B, with the subcategory header at 3,
        // so an account header just added at 4 ends up at 5.
        moveColumn(sheet, 4, 5);
        moveColumn(sheet, 3, 4);
        setCell(sheet, df.getStrings(), StringHelper.getString(R.string.column_subcat), getBoldStyle(df), r, 3);
        return true;
    }

    // Style of the header cell of the profit sheet, or of the expense sheet if that is missing
    protected String getBoldStyle(DataFile df){
        try {
            return df.getSheetProfit().getSheet().getCell(0, 0).getStyle();
        } catch (NullPointerException e) {
            try {
                return df.getSheetExpense().getSheet().getCell(0, 0).getStyle();
            } catch (NullPointerException e1) {
                return null;
            }
        }
    }

    /**
     * The source column is cleared after copying, so every row of it ends up empty.
     */
    protected void moveColumn(XlsxSheet sheet, int fromColumn, int toColumn) {
        moveCells(sheet, fromColumn, toColumn);
        setCellsEmpty(sheet, fromColumn);
    }

    /**
     * The value is added to the workbook's shared string table, and the cell stores its index as
     * text with type "s".
     */
    protected void setCell(XlsxSheet sheet, XlsxStrings strings, String value, int row, int col) {
        Cell cell = new Cell();
        cell.setType("s");
        int index = strings.addString(value);
        cell.setValue(String.valueOf(index));

        sheet.setCellWithCheck(cell, row, col);
    }

    /**
     * Same as the overload above, but the cell is created with the given style.
     */
    protected void setCell(XlsxSheet sheet, XlsxStrings strings, String value, String style, int row, int col) {
        Cell cell = new Cell(style);
        cell.setType("s");
        int index = strings.addString(value);
        cell.setValue(String.valueOf(index));

        sheet.setCellWithCheck(cell, row, col);
    }

    /**
     * Clears every row of the column, header included.
     */
    protected void setCellsEmpty(XlsxSheet sheet, int column) {
        for (int row = 0; row < sheet.getRowCount(); row++) {
            sheet.setCell(null, row, column);
        }
    }

    /**
     * Returns true when the sheet was changed, so the caller knows the file needs saving.
     */
    public abstract boolean update(DataFile df);
}
