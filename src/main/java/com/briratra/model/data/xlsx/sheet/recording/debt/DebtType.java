/*
 * Debt row states; Paid is set once a debt is fully repaid.
 */
package com.briratra.model.data.xlsx.sheet.recording.debt;

public enum DebtType {
	ILent, IBorrowed, Paid
}
