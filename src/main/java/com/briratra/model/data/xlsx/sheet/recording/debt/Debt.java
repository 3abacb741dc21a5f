/*
 * Holds one debt row: the common record fields plus its DebtType, its payment date and its subject
 * text.
 */
package com.briratra.model.data.xlsx.sheet.recording.debt;

import com.briratra.model.data.xlsx.sheet.recording.Record;

import java.util.Calendar;

public class Debt extends Record {
	private DebtType debtType;
	private Calendar paymentDate;
	private String subject;

	public Debt(int recordIndex, String sum, Calendar date, Calendar paymentDate, DebtType debtType, String subject, String account, String description) {
		super(recordIndex, date, sum, account, description);
		this.debtType = debtType;
		this.paymentDate = paymentDate;
		this.subject = subject;
	}

	public DebtType getDebtType() {
		return debtType;
	}

	public Calendar getPaymentDate() {
		return paymentDate;
	}

	public String getSubject() {
		return subject;
	}

    /**
     * This overloads Object.equals rather than overriding it, so collections still compare by
     * identity. It matches on type, sum text and date millis only, so "100" and "100.0" differ.
     */
    public boolean equals(Debt other) {
        if (other == this) return true;
        if (other == null) return false;

        return (other.debtType == debtType) && other.getSum().equals(getSum()) &&
                (other.getDate().getTimeInMillis() == getDate().getTimeInMillis());
    }
}
