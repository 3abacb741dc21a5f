/*
 * Period kinds, each with a fixed int code from 0 to 3 returned by getValue.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

public enum AccountingPeriod {

    No(0),
    Day(1),
    Week(2),
    Month(3);

    private final int value;

    AccountingPeriod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
