/*
 * Finds frequently repeated debt entries. It reads every record of the debt sheet, keeps those in
 * the recent period, groups them by account, description and subject, and returns the groups seen
 * at least twice.
 */
package com.briratra.model.data.favorite;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.Record;
import com.briratra.model.data.xlsx.sheet.recording.accounting.RecordsFilter;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteDebtsProvider extends FavoriteOperationsProvider<DebtOperationHeader, Debt> {
    public FavoriteDebtsProvider(IDataFile dataFile) {
        super(dataFile);
    }

    private List<Debt> getLastOperations() {
        List<Debt> allOperations = getRecords();
        return RecordsFilter.filterRecordsByDate(allOperations, getRecentPeriod());
    }

    /**
     * Any exception while reading the sheet is printed and replaced by an empty list, so there are
     * no favorites.
     */
    private List<Debt> getRecords() {
        try {
            return dataFile.getDebtSheet().getAllRecords();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Records that are not Debt become null, and getStatistics skips them.
     */
    @Override
    Debt convert(Record record) {
        if (record instanceof Debt) {
            return (Debt) record;
        } else
            return null;
    }

    public List<DebtOperationHeader> getFavoriteOperations() {
        List<Debt> lastOperations = getLastOperations();

        Map<DebtOperationHeader, List<Debt>> statistics = getStatistics(lastOperations);

        return getFavoriteOperations(statistics);
    }

    /**
     * Debts with equal account, description and subject go into the same group.
     */
    @Override
    DebtOperationHeader getHeader(Debt debt) {
        return new DebtOperationHeader(debt.getAccount(), debt.getDescription(), debt.getSubject());
    }
}
