/*
 * Adds a destination-account column to the accounting sheet's standard ones. Its position is read
 * with the others in getColumnsPositions and is counted in getLastColumnIndex, so additional
 * fields start after it. Rows are written by setTransfer followed by saveAdditionalValues,
 * appended at the row count by addTransfer and at a given row by editTransfer. Deleting and
 * renaming accounts cover both account columns. The balance is incoming minus outgoing sums.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class TransferSheet extends FlowSheetWithVarFields {

    private int dstAccountColumn;

    public TransferSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    private void setTransfer(Calendar date, String sum, String srcAccount, String dstAccount,
            String description, int rownum) throws MofixException {
        String style = getDefaultStyle();
        setRecord(date, sum, srcAccount, description, rownum);
        Cell dstAccountCell = createCell(dstAccount, style);
        // The destination cell is written only for a non-null account, so on edit any existing
        // cell stays as it was.
        if (dstAccount != null)
            sheet.setCellWithCheck(dstAccountCell, rownum, dstAccountColumn);
    }

    public int addTransfer(Calendar date, String sum, String srcAccount, String dstAccount,
            String description, List<AdditionalFieldValue> additionalValues) throws MofixException {
        // The new row index equals the current row count, just past the last row, and is returned
        // to the caller.
        int rowNum = sheet.getRowCount();
        setTransfer(date, sum, srcAccount, dstAccount, description, rowNum);
        saveAdditionalValues(additionalValues, rowNum);
        return rowNum;
    }

    @Override
    protected AccountingRecord createNewRecord(int i, Calendar date, String sum, String srcAccount,
            String description) {
        Cell dstAccountCell = sheet.getCell(i, dstAccountColumn);
        String dstAccount = getElementVal(dstAccountCell, false);
        return new TransferRecord(i, date, sum, description, srcAccount, dstAccount);
    }

    @Override
    public void deleteAccountData(String account) {
        int rowCount = sheet.getRowCount();
        // Walks from the bottom so deleting a row does not shift rows still to visit, and stops
        // before row 0, the header.
        for (int i = rowCount - 1; i > 0; i--) {
            Cell firstAccountCell = sheet.getCell(i, accountColumn);
            Cell dstAccountCell = sheet.getCell(i, dstAccountColumn);
            String firstAccountValue = getElementVal(firstAccountCell, false);
            String secondAccountValue = getElementVal(dstAccountCell, false);
            // Matching ignores letter case and deletes the row when either account column holds
            // the name.
            if (firstAccountValue.equalsIgnoreCase(account) || secondAccountValue.equalsIgnoreCase(account))
                sheet.deleteRow(i);
        }
    }

    public void editTransfer(int rowNum, Calendar date, String sum, String srcAccount, String dstAccount,
            String description, List<AdditionalFieldValue> additionalValues) throws MofixException {
        // A non-positive row number turns the edit into an append at the end.
        if (rowNum <= 0)
            rowNum = sheet.getRowCount();
        setTransfer(date, sum, srcAccount, dstAccount, description, rowNum);
        saveAdditionalValues(additionalValues, rowNum);
    }

    @Override
    protected int getAccountColumnStringId() {
        return R.string.transfer_src_account;
    }

    public BigDecimal getAccountTransferBalance(String account) throws MofixException {
        BigDecimal expenses = getColumnSum(account, sumColumn, accountColumn);
        BigDecimal profits = getColumnSum(account, sumColumn, dstAccountColumn);
        // Sums arriving in this account minus sums leaving it, so 100 in and 30 out give 70.
        return profits.subtract(expenses);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        super.getColumnsPositions();
        dstAccountColumn = getColPosition(R.string.transfer_dst_account);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Transfer;
    }

    @Override
    protected int getLastColumnIndex() {
        // Counting the destination column here makes the first additional field start after it.
        return Math.max(super.getLastColumnIndex(), dstAccountColumn);
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_transfer);
    }

    @Override
    protected void renameAccountInRowIfNeeded(int row, String oldName, String newName) {
        super.renameAccountInRowIfNeeded(row, oldName, newName);
        renameAccountInRowIfNeeded(row, dstAccountColumn, oldName, newName);
    }

}
