/*
 * A number kept as text, so digits and a point can be appended or removed before parsing.
 */
package com.briratra.view.calc.core;

import java.text.DecimalFormat;

class NumberLexeme extends Lexeme {
	/**
	 * Formats without grouping and with all fraction digits; commas become points so decimal-comma
	 * locales still parse.
	 */
	NumberLexeme(double initValue) {
		super(LexemeType.Digital,"");
		DecimalFormat format = new DecimalFormat();
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(Integer.MAX_VALUE);
		content = format.format(initValue);
		content = content.replace(",", ".");
	}

	/**
	 * Only single digits 0 to 9 are accepted.
	 */
	NumberLexeme(int initValue) {
		super(LexemeType.Digital, ""  + initValue);
		if (initValue < 0 || initValue > 9) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Zero is appended only after existing text, and with a point present only after at least two
	 * characters.
	 */
	private void addZero() {
		if (isDecimalPointPresent()) {
			if (content.length() >= 2) {
				content += "0";
			}
		} else {
			if (content.length() > 0) {
				content += "0";
			}
		}
	}

	private boolean isDecimalPointPresent() {
		return (content.contains(".") || content.contains(","));
	}

	void addDecimalPoint() {
		if (isDecimalPointPresent() || content.length() == 0) {
			return;
		} else {
			content += ".";
		}
	}

	/**
	 * Input stops past 20 characters; a lone "0" is replaced, so "0" then 5 gives "5".
	 */
	void addDigit(int number) {

		if (content.length() > 20) {
			return;
		}

		if (content.equals("0")) {
			content = "" + number;
		} else if (number == 0) {
			addZero();
		} else if (number >= 1 && number <= 9) {
			content += number;
		}
	}

	/**
	 * A trailing point parses, so "5." reads as 5.0.
	 */
	public double getNumber() {
		content = content.replace(",", ".");
		return Double.parseDouble(content);
	}

	@Override
	public void removeSymbol() {
		if (content.length() == 0) {
			return;
		}

		content = content.substring(0, content.length() - 1);

	}

	@Override
	public String toString() {
		return content;
	}
}
