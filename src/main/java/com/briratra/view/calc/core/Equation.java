/*
 * Builds an arithmetic expression one key press at a time as a list of number, operator and
 * bracket lexemes, ignoring or merging inputs that would leave it malformed. Digits extend the
 * trailing number, a repeated operator overwrites the previous one, and bracket counters gate
 * closing brackets and evaluation. evaluate passes the list to EquationCalculator and then empties
 * it, while reset(double) seeds a new list with one number.
 */
package com.briratra.view.calc.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Equation implements Serializable {

	/**
	 * Brackets added minus those undone by removeLast; ")" is allowed only while opened exceeds
	 * closed, and evaluate needs them equal.
	 */
	private int openedBrackets = 0;
	private int closedBrackets = 0;

	private List<Lexeme> items = new ArrayList<Lexeme>();

	/**
	 * An empty equation accepts only a sign; after a lone leading sign * and / are ignored;
	 * otherwise an operator after an operator overwrites it, e.g. "3+" then Multiply gives "3*".
	 */
	private void addArithmeticOperator(ArithmeticOperatorType type) {
		// Only a leading sign may start the equation
		if (size() == 0) {
			if (type == ArithmeticOperatorType.Minus || type == ArithmeticOperatorType.Plus) {
			} else {
				return;
			}
		}

		if (size() != 0 && getLast().getLexemeType() == LexemeType.ArithmeticOperator) {
			if (size() == 1 && getLast().getLexemeType() == LexemeType.ArithmeticOperator) {
				if (type == ArithmeticOperatorType.Divide || type == ArithmeticOperatorType.Multiply) {
					return;
				}
			}

			if (getLast().getLexemeType() == LexemeType.ArithmeticOperator) {
				replaceLastLexeme(new ArithmeticOperator(type));
			}
		} else {
			addLexeme(new ArithmeticOperator(type));
		}
	}

	/**
	 * Digits after ")" are dropped since there is no implicit multiplication; after a number they
	 * extend it, e.g. "12" then 3 gives "123"; otherwise a new one-digit number starts.
	 */
	private void addDigit(int digit) {
		if (size() != 0 && getLast().getLexemeType() == LexemeType.Bracket) {
			if (((Bracket) getLast()).getType() == BracketType.Closing) {
				return;
			}
		}

		if (size() != 0 && getLast().getLexemeType() == LexemeType.Digital) {
			if (getLast().getLexemeType() == LexemeType.Digital) {
				NumberLexeme last = (NumberLexeme) getLast();
				last.addDigit(digit);
				replaceLastLexeme(last);
			}
		} else {
			addLexeme(new NumberLexeme(digit));
		}
	}

	private void addLexeme(Lexeme lexeme) {
		items.add(lexeme);
	}

	private Lexeme getLast() {
		return items.get(items.size() - 1);
	}

	private void removeLastLexeme() {
		items.remove(items.size() - 1);
	}

	private void replaceLastLexeme(Lexeme lexeme) {
		items.set(items.size() - 1, lexeme);
	}

	private int size() {
		return items.size();
	}

	/**
	 * Ignored when empty, when every "(" is already closed, or right after "(", so "()" cannot
	 * form.
	 */
	public void addClosingBracket() {
		if (size() == 0) {
			return;
		}

		if (openedBrackets > closedBrackets) {
			if (getLast().getLexemeType() == LexemeType.Bracket) {
				if (((Bracket) getLast()).getType() == BracketType.Opening) {
					return;
				}
			}

			items.add(new Bracket(BracketType.Closing));
			closedBrackets += 1;
		}
	}

	/**
	 * Applies only to a trailing number; NumberLexeme refuses a second point.
	 */
	public void addDecimalPoint() {
		if (size() == 0) {
			return;
		}

		if (getLast().getLexemeType() == LexemeType.Digital) {
			NumberLexeme last = (NumberLexeme) getLast();
			last.addDecimalPoint();
			replaceLastLexeme(last);

		}
	}

	public void addDivide() {
		addArithmeticOperator(ArithmeticOperatorType.Divide);
	}

	public void addEight() {
		addDigit(8);
	}

	public void addFive() {
		addDigit(5);
	}

	public void addFour() {
		addDigit(4);
	}

	public void addMinus() {
		addArithmeticOperator(ArithmeticOperatorType.Minus);
	}

	public void addMultiply() {
		addArithmeticOperator(ArithmeticOperatorType.Multiply);
	}

	public void addNine() {
		addDigit(9);
	}

	public void addOne() {
		addDigit(1);
	}

	/**
	 * Rejected after a number or ")", so "2(" and ")(" cannot form.
	 */
	public void addOpeningBracket() {

		if (size() != 0 && getLast().getLexemeType() == LexemeType.Digital) {
			return;
		}

		if (size() != 0 && getLast().getLexemeType() == LexemeType.Bracket) {
			if (((Bracket) getLast()).getType() == BracketType.Closing) {
				return;
			}
		}

		items.add(new Bracket(BracketType.Opening));
		openedBrackets += 1;
	}

	public void addPlus() {
		addArithmeticOperator(ArithmeticOperatorType.Plus);
	}

	public void addSeven() {
		addDigit(7);
	}

	public void addSix() {
		addDigit(6);
	}

	public void addThree() {
		addDigit(3);
	}

	public void addTwo() {
		addDigit(2);
	}

	public void addZero() {
		addDigit(0);
	}

	/**
	 * The list is replaced only after calculate returns, so a throwing calculation leaves the
	 * input intact.
	 */
	public double evaluate() {

		if (openedBrackets != closedBrackets) {
			throw new IllegalArgumentException("wrong format");
		}

		EquationCalculator calculator = new EquationCalculator();
		double value = calculator.calculate(items);
		items = new ArrayList<Lexeme>();
		return value;
	}

	/**
	 * Numbers lose one character, while operators and brackets vanish whole; an emptied lexeme is
	 * removed and a removed bracket is taken off its counter.
	 */
	public void removeLast() {

		if (size() == 0) {
			return;
		}

		Lexeme last = getLast();
		last.removeSymbol();
		if (last.isEmpty()) {
			if (last.getLexemeType() == LexemeType.Bracket) {
				if (((Bracket) last).getType() == BracketType.Opening) {
					openedBrackets -= 1;
				} else {
					closedBrackets -= 1;
				}
			}
			removeLastLexeme();
		} else {
			replaceLastLexeme(last);
		}
	}

	public void reset() {
		items = new ArrayList<Lexeme>();
		openedBrackets = 0;
		closedBrackets = 0;
	}

	public void reset(double newNumber) {
		items = new ArrayList<Lexeme>();
		openedBrackets = 0;
		closedBrackets = 0;

		items.add(new NumberLexeme(newNumber));
	}

	@Override
	public String toString() {

		String result = "";
		for (Lexeme point : items) {
			result += point.toString();
		}

		return result;
	}
}
