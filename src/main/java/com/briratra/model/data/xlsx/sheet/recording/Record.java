/*
 * Abstract serialisable holder for one sheet row's index, date, sum, account and description. The
 * constructor and every later sum change go through setSum, so sumValue is always reparsed from
 * the current text through NumberCorrector.
 */
package com.briratra.model.data.xlsx.sheet.recording;

import com.briratra.model.utils.NumberCorrector;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Base for one spreadsheet row. The sum is kept both as normalised text and as a double parsed
 * whenever the sum is set.
 */
public abstract class Record implements Serializable {

    private String sum;

    private Calendar date;

    /**
     * Row position in the sheet; RecordSheet.getRecord fills it with the row read, and
     * deleteRecord deletes that row.
     */
    private int recordIndex;

    private String description;

    /**
     * Protected, so subclasses can write it directly without going through setAccount.
     */
    protected String account;

    /**
     * Only setSum and the constructor write it, so it always matches the parsed sum text.
     */
    private double sumValue;

    public Record(int index, Calendar date, String sum, String account,
                  String description) {
        this.recordIndex = index;
        this.date = date;
        setSum(sum);
        this.description = description;
        this.account = account;
        // Computed from the normalised text; setSum refreshes it on every later change.
        this.sumValue = getValue();
    }

    private double getValue() {
        return NumberCorrector.getDouble(sum);
    }

    public String getAccount() {
        return account;
    }

    /**
     * Recomputed on every call from the stored text; nothing is cached.
     */
    public String getCorrectedSum() {
        return NumberCorrector.correctString(sum);
    }

    public Calendar getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public String getSum() {
        return sum;
    }

    public double getSumValue() {
        return sumValue;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    /**
     * A null sum throws NullPointerException at the equals call. Empty text becomes "0", so
     * sumValue is then the parse of "0".
     */
    public void setSum(String sum) {
        if (sum.equals(""))
            this.sum = "0";
        else
            this.sum = NumberCorrector.correctDecimalSeparator(sum);
        this.sumValue = getValue();
    }
}
