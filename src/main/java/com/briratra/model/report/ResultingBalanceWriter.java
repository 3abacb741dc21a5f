/*
 * Writes a report's total-balance row: a bold title in column 0, then one cell per month holding
 * profits minus expenses. Expense and profit records come through ReportHelper. The period is
 * widened to cover both lists and the given calendar, and each list is summed per month over that
 * shared period. The lists are then padded, subtracted, and written wherever the balance is
 * non-zero.
 */
package com.briratra.model.report;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResultingBalanceWriter {

    private final IDataFile dataFile;
    private XlsxSheet sheetReports;
    private ReportHelper reportHelper;
    private final String boldStyle;
    private final XlsxStrings strings;

    public ResultingBalanceWriter(IDataFile dataFile, XlsxSheet sheetReports, ReportHelper reportHelper, String boldStyle) {
        this.dataFile = dataFile;
        this.sheetReports = sheetReports;
        this.reportHelper = reportHelper;
        this.boldStyle = boldStyle;
        strings = dataFile.getStrings();
    }

    /**
     * Starts both bounds from copies of the calendar, so the period always includes that date,
     * then widens them to the earliest and latest record. For example, calendar Mar 5 with records
     * Jan 10 and Feb 2 gives Jan 10 to Mar 5. The bounds may be the records' own Calendar objects.
     */
    private ReportPeriod getPeriod(List<AccountingRecord> records, Calendar calendar){
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(calendar.getTimeInMillis());

        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(calendar.getTimeInMillis());

        for(AccountingRecord record : records){
            if(record.getDate().before(min)) min = record.getDate();
            if(record.getDate().after(max)) max = record.getDate();
        }

        return new ReportPeriod(min, max);
    }

    /**
     * Merges the two periods into the earliest start and the latest end of both.
     */
    private ReportPeriod getReportPeriod(List<AccountingRecord> expenseRecords, List<AccountingRecord> profitRecords,
                                         Calendar calendar) {
        ReportPeriod expensePeriod = getPeriod(expenseRecords, calendar);
        ReportPeriod profitPeriod = getPeriod(profitRecords, calendar);

        Calendar min = expensePeriod.getStart().before(profitPeriod.getStart()) ?
                expensePeriod.getStart() : profitPeriod.getStart();

        Calendar max = expensePeriod.getEnd().after(profitPeriod.getEnd()) ?
                expensePeriod.getEnd() : profitPeriod.getEnd();

        return new ReportPeriod(min, max);
    }

    /**
     * Pads both input lists in place to the longer length, then subtracts month by month.
     * Magnitudes under roughly 0.01 become BigDecimal.ZERO. For example, profits [100, 50] and
     * expenses [80] become [80, 0], giving balances [20, 50].
     */
    private List<BigDecimal> getResultingBalances(List<BigDecimal> expenses, List<BigDecimal> profits) {
        List<BigDecimal> balances = new ArrayList<>();

        int monthsCount = Math.max(expenses.size(), profits.size());

        padWithZeros(expenses, monthsCount);
        padWithZeros(profits, monthsCount);

        for (int i = 0; i < monthsCount; i++) {
            final BigDecimal balance = profits.get(i).subtract(expenses.get(i));
            balances.add(balance.abs().compareTo(new BigDecimal(0.01)) < 0 ? BigDecimal.ZERO : balance);
        }

        return balances;
    }

    /**
     * Appends zeros until the list reaches newSize; does nothing if it is already that long or
     * longer.
     */
    private void padWithZeros(List<BigDecimal> source, int newSize) {
        if (newSize <= source.size()) return;

        for (int i = source.size(); i < newSize; i++) source.add(new BigDecimal(0));
    }

    public void generateResultingBalance(int row, ReportType reportType, Calendar calendar) {
        //Заголовок "Суммарный баланс"
        Cell cell = reportHelper.createCellWithStyle(StringHelper.getString(R.string.total_balance), boldStyle,
                strings);
        sheetReports.setCellWithCheck(cell, row, 0);

        final List<AccountingRecord> expenses = reportHelper.getRecords(
                dataFile, FlowType.Expense, reportType, calendar);
        final List<AccountingRecord> profits = reportHelper.getRecords(
                dataFile, FlowType.Profit, reportType, calendar);

        ReportPeriod reportPeriod = getReportPeriod(expenses, profits, calendar);

        // Both sums use the same start and end, so their entries line up month by month. The
        // shared end Calendar is set to day 2 by the first call, and the second call does the same
        // again.
        final List<BigDecimal> balances = getResultingBalances(
                reportHelper.getTotalSumsByMonths(expenses, reportPeriod.getStart(), reportPeriod.getEnd()),
                reportHelper.getTotalSumsByMonths(profits, reportPeriod.getStart(), reportPeriod.getEnd())
        );

        for (int i = 0; i < balances.size(); i++) {
            // equals is scale-sensitive, but near-zero balances were already replaced by
            // BigDecimal.ZERO itself, so every zero balance is skipped.
            if (balances.get(i).equals(BigDecimal.ZERO)) continue;

            cell = new Cell();
            cell.setValue(balances.get(i).toPlainString());
            // The newest month goes to column 1 and older months go further right. For three
            // balances, i=0 lands in column 3 and i=2 in column 1.
            sheetReports.setCellWithCheck(cell, row, balances.size() - i);
        }
    }

    /**
     * Holds a start and end Calendar. It keeps the references it is given without copying them.
     */
    private class ReportPeriod{
        private Calendar start;
        private Calendar end;

        public ReportPeriod(Calendar start, Calendar end){
            this.start = start;
            this.end = end;
        }

        public Calendar getEnd(){
            return end;
        }

        public Calendar getStart(){
            return start;
        }
    }
}
