/*
 * Record subtype with a flow type that each subclass supplies. Two records are equal by value when
 * their row index, flow type, date instant, sum text, account and description all match.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.Record;

import java.util.Calendar;

public abstract class AccountingRecord extends Record {

    public AccountingRecord(int index, Calendar date, String sum, String account,
                            String description) {
        super(index, date, sum, account, description);
    }

    /**
     * Dates compare by getTimeInMillis, so two Calendars for the same instant match even when
     * their time zones differ. Sums compare as normalised text, not as numbers.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccountingRecord))
            return false;
        AccountingRecord other = (AccountingRecord) obj;
        return getRecordIndex() == other.getRecordIndex()
                && getFlowType() == other.getFlowType()
                && getDate().getTimeInMillis() == other.getDate().getTimeInMillis()
                && getSum().equals(other.getSum())
                && getAccount().equals(other.getAccount())
                && getDescription().equals(other.getDescription());
    }

    public abstract FlowType getFlowType();
}
