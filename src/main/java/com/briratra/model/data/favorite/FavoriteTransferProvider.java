/*
 * Finds frequent transfers, keyed by source account, destination account and description.
 */
package com.briratra.model.data.favorite;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.Record;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;

import java.util.List;

public class FavoriteTransferProvider
        extends FavoriteAccountingOperationsProvider<TransferOperationHeader, TransferRecord> {

    public FavoriteTransferProvider(IDataFile dataFile) {
        super(dataFile);
    }

    /**
     * Anything that is not a TransferRecord becomes null and is skipped.
     */
    @Override
    TransferRecord convert(Record record) {
        if (record instanceof TransferRecord) {
            return (TransferRecord) record;
        } else
            return null;
    }

    /**
     * Always reads the Transfer flow, so no flow type is passed in.
     */
    public List<TransferOperationHeader> getFavoriteOperations() {
        return getFavoriteOperations(FlowType.Transfer);
    }

    /**
     * Transfers from the same account to different destinations form separate groups.
     */
    @Override
    protected TransferOperationHeader getHeader(TransferRecord accountingRecord) {
        return new TransferOperationHeader(
                accountingRecord.getAccount(),
                accountingRecord.getDstAccount(),
                accountingRecord.getDescription());
    }
}
