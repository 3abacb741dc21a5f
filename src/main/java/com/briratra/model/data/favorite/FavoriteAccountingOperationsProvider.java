/*
 * Finds favorite expense, profit and transfer operations. It reads the records of one flow type
 * from the data file, keeps those within the recent period, groups them by header and returns the
 * frequent groups. Subclasses decide which record class is kept and how its header is built.
 */
package com.briratra.model.data.favorite;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.RecordsFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FavoriteAccountingOperationsProvider
        <HeaderType extends OperationHeader, RecordType extends AccountingRecord>
    extends FavoriteOperationsProvider<HeaderType, RecordType>
{
    FavoriteAccountingOperationsProvider(IDataFile dataFile) {
        super(dataFile);
    }

    private List<AccountingRecord> getLastOperations(FlowType flowType) {
        List<AccountingRecord> allOperations = getRecords(flowType);
        return RecordsFilter.filterRecordsByDate(allOperations, getRecentPeriod());
    }

    /**
     * Only Expense, Profit and Transfer are read. Any other flow type, or a NumberFormatException
     * while reading, yields an empty list.
     */
    private List<AccountingRecord> getRecords(FlowType accountingFlowType) {
        try {
            if (accountingFlowType == FlowType.Expense || accountingFlowType == FlowType.Profit || accountingFlowType == FlowType.Transfer) {
                return dataFile.getRecords(accountingFlowType);
            } else
                return new ArrayList<>();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * An unsupported flow type gives an empty result, since no records reach the grouping.
     */
    public List<HeaderType> getFavoriteOperations(FlowType flowType) {
        List<AccountingRecord> lastOperations = getLastOperations(flowType);

        Map<HeaderType, List<RecordType>> statistics = getStatistics(lastOperations);

        return getFavoriteOperations(statistics);
    }
}
