/*
 * Holds one account's id, name and balance for callers and for AccountsCache. Both constructors
 * pass the balance through NumberCorrector.correct.
 */
package com.briratra.model.data.xlsx.sheet.account;

import com.briratra.model.utils.NumberCorrector;

import java.io.Serializable;
import java.math.BigDecimal;

public class Account implements Serializable {
	private final int id;
	private String name;
	private BigDecimal balance;

	public Account(int id, String name, BigDecimal balance) {
		this.id = id;
		this.name = name;
		// Corrected once here, so getBalance returns the stored value without further rounding.
		this.balance = NumberCorrector.correct(balance);
	}

	public Account(int id, String name, double balance) {
		// BigDecimal.valueOf(double) takes the shortest decimal form, so 2.675 becomes 2.68.
		this(id, name, BigDecimal.valueOf(balance));
	}

	public BigDecimal getBalance() {
		return this.balance;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
