/*
 * Sheet of AccountingRecords that adds a per-account total of any column. Each subclass must
 * supply removal of all data for one account.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.RecordSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;
import com.briratra.model.utils.NumberCorrector;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public abstract class AccountingSheet extends RecordSheet<AccountingRecord> {

    public AccountingSheet(DataFile dataFile, XlsxSheet sheet)
            throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    /**
     * Same steps as RecordSheet.createDateCell: text from FlowDateConverter.convert with the
     * sheet's date style.
     */
    @Override
    protected Cell createDateCell(Calendar date) {
        String strDate = FlowDateConverter.convert(date);
        Cell cell = new Cell();
        cell.setStyle(getDateStyle());
        cell.setValue(strDate);
        return cell;
    }

    public abstract void deleteAccountData(String account);

    /**
     * Sums column col over the rows whose account in accountCol matches the name, ignoring case. A
     * null name includes every row.
     */
    protected BigDecimal getColumnSum(String name, int col, int accountCol)
            throws MofixException {
        int rowsCount = getRowCount();
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 1; i < rowsCount; i++) {
            Cell flowCell = getCell(i, col);
            String recordAccountName = getElementVal(getCell(i, accountCol), false);
            // equalsIgnoreCase(null) is false, so the name == null check is what admits every row
            // when no name is given.
            if (recordAccountName.equalsIgnoreCase(name) || name == null) {
                // The value is read with the flag set to true, while the account cell is read with
                // it set to false.
                String elVal = getElementVal(flowCell, true);
                try {
                    // Each cell is rounded to 2 decimals half-up before it is added; for example,
                    // 1.005 adds 1.01. Cells that do not parse as numbers are skipped without
                    // error.
                    sum = sum.add(new BigDecimal(elVal).setScale(2, RoundingMode.HALF_UP));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return NumberCorrector.correct(sum);
    }
}
