/*
 * Favorite provider that keys records by category, account and description, and counts only
 * FlowRecord instances.
 */
package com.briratra.model.data.favorite;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.Record;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;

public class FavoriteFlowOperationsProvider
        extends FavoriteAccountingOperationsProvider<FlowOperationHeader, FlowRecord> {

    public FavoriteFlowOperationsProvider(IDataFile dataFile) {
        super(dataFile);
    }

    /**
     * Records of any other class become null and are skipped during grouping.
     */
    @Override
    FlowRecord convert(Record record) {
        if (record instanceof FlowRecord) {
            return (FlowRecord) record;
        } else
            return null;
    }

    /**
     * Category is part of the key, so the same account and description under two categories form
     * two groups.
     */
    @Override
    protected FlowOperationHeader getHeader(FlowRecord accountingRecord) {
        return new FlowOperationHeader(accountingRecord.getCategory(), accountingRecord.getAccount(), accountingRecord.getDescription());
    }
}
