/*
 * Evaluates a lexeme list by collapsing bracket groups innermost first into single numbers, then
 * applying * and / left to right, then + and -. Each stage rewrites the list in place: every
 * binary step replaces number, operator, number with its result, so the list shrinks toward one
 * number. clear trims a trailing operator and folds a leading sign before the stages.
 */
package com.briratra.view.calc.core;

import java.util.ArrayList;
import java.util.List;

public class EquationCalculator {

	double calculate(List<Lexeme> items) {
		// Copying keeps in-place reduction from changing the Equation's own list; the lexemes
		// themselves are shared.
		ArrayList<Lexeme> copy = new ArrayList<Lexeme>(items);
		List<Lexeme> withoutBrackets = calculateInBrackets(copy);
		return calculateWithoutBrackets(withoutBrackets);
	}

	/**
	 * Example [2,*,(,3,+,4,)]: start 2, end 6, slice [3,+,4] gives 7, then [2,*,(,)] becomes
	 * [2,*,7,)] and finally [2,*,7].
	 */
	private List<Lexeme> calculateInBrackets(List<Lexeme> items) {

		// The last "(" has no "(" after it, so the first ")" after it is its partner.
		int start = getLastOpeningBracketPosition(items);
		while (start != -1) {

			int end = getNextClosingBracket(items, start);

			if (end == -1) {
				throw new IllegalArgumentException("not enough closing brackets");
			}

			// The slice is a view, so evaluating it collapses the bracket content in place
			List<Lexeme> slice = items.subList(start + 1, end);

			double result = calculateWithoutBrackets(slice);

			// The slice is then emptied whatever it was reduced to, so "(", ")" become one number.
			slice.clear();
			items.set(start, new NumberLexeme(result));
			// After clearing, the closing bracket sits right after start, so this removes it.
			items.remove(start + 1);

			start = getLastOpeningBracketPosition(items);
		}
		return items;
	}

	/**
	 * An empty group such as "()" counts as 0.
	 */
	private double calculateWithoutBrackets(List<Lexeme> items) {
		if (items.size() == 0) {
			return 0;
		}
		// clear runs before and after the * / pass, e.g. [-,5,*,2,+] becomes [-5,*,2], then [-10].
		List<Lexeme> multiplyAndDivision = clear(doMultiplicationAndDivision(clear(items)));
		NumberLexeme result = doPlusAndMinus(multiplyAndDivision);
		return result.getNumber();
	}

	/**
	 * Drops a trailing operator, then a leading Minus negates the next number and any other
	 * leading operator is removed, e.g. [+,3] gives [3].
	 */
	private List<Lexeme> clear(List<Lexeme> items) {
		if (items.size() == 0) {
			return items;
		}

		if (items.get(items.size() - 1).getLexemeType() == LexemeType.ArithmeticOperator) {
			items.remove(items.size() - 1);
		}

		if (items.size() == 0) {
			return items;
		}

		if (items.get(0).getLexemeType() == LexemeType.ArithmeticOperator) {
			if (((ArithmeticOperator) items.get(0)).getType() == ArithmeticOperatorType.Minus && items.size() >= 2) {
				NumberLexeme nl = (NumberLexeme) items.get(1);
				items.remove(0);
				items.set(0, new NumberLexeme(-nl.getNumber()));
			} else {
				items.remove(0);
			}
		}

		return items;
	}

	private List<Lexeme> doMultiplicationAndDivision(List<Lexeme> items) {

		int position = getMulOrDivPosition(items);
		// Always takes the leftmost * or /, so 8/2*3 becomes 4*3, then 12.
		while (position != -1 && items.size() > 2) {

			if (position == 0) {
				items.remove(0);
			} else {
				processOperationAndReplaceResult(position, items);
				position = getMulOrDivPosition(items);
			}
		}

		return items;
	}

	private NumberLexeme doPlusAndMinus(List<Lexeme> inputItems) {

		// One number is the result, none gives 0, and an operator followed by a number is treated
		// as a sign.
		if (inputItems.size() == 1) {
			return (NumberLexeme) inputItems.get(0);
		} else if (inputItems.size() == 0) {
			return new NumberLexeme(0);
		} else if (inputItems.size() == 2) {
			ArithmeticOperator operator = (ArithmeticOperator) inputItems.get(0);
			NumberLexeme lexeme = (NumberLexeme) inputItems.get(1);
			return processUnaryOperation(operator, lexeme);
		}

		// Leftmost first keeps left associativity, e.g. 5-2+1 becomes 3+1, then 4.
		int position = getPlusOrMinusPosition(inputItems);
		while (position != -1 && inputItems.size() > 2) {

			if (position == 0) {
				inputItems.remove(0);
			} else {
				processOperationAndReplaceResult(position, inputItems);
				position = getPlusOrMinusPosition(inputItems);
			}
		}

		// clear folds a leftover sign and number into one number before it is returned.
		if (inputItems.size() >= 2) {
			inputItems = clear(inputItems);
		}

		return (NumberLexeme) inputItems.get(0);
	}

	private int getLastOpeningBracketPosition(List<Lexeme> items) {

		int position = -1;
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getLexemeType() == LexemeType.Bracket) {
				if (((Bracket) items.get(i)).getType() == BracketType.Opening) {
					position = i;
				}
			}
		}

		return position;
	}

	private int getMulOrDivPosition(List<Lexeme> items) {
		return getOperationsPosition(items, ArithmeticOperatorType.Multiply, ArithmeticOperatorType.Divide);
	}

	private int getNextClosingBracket(List<Lexeme> items, int from) {

		int position = from;
		while (position < items.size()) {
			if (items.get(position).getLexemeType() == LexemeType.Bracket) {
				if (((Bracket) items.get(position)).getType() == BracketType.Closing) {
					return position;
				}
			}
			++position;
		}
		return -1;
	}

	private int getOperationsPosition(List<Lexeme> items, ArithmeticOperatorType op1, ArithmeticOperatorType op2) {
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getLexemeType() == LexemeType.ArithmeticOperator) {
				ArithmeticOperatorType operatorType = ((ArithmeticOperator) items.get(i)).getType();
				if (operatorType == op1 || operatorType == op2) {
					return i;
				}
			}
		}
		return -1;
	}

	private int getPlusOrMinusPosition(List<Lexeme> items) {
		return getOperationsPosition(items, ArithmeticOperatorType.Plus, ArithmeticOperatorType.Minus);
	}

	private NumberLexeme processBinaryOperation(NumberLexeme number1, ArithmeticOperator operator,
			NumberLexeme number2) {

		double n1 = number1.getNumber();
		double n2 = number2.getNumber();
		double result = 0.0;

		switch (operator.getType()) {
		case Plus:
			result = n1 + n2;
			break;
		case Minus:
			result = n1 - n2;
			break;
		case Divide:
			// An exact zero divisor throws instead of yielding an infinite or NaN result.
			if (n2 == 0.0) {
				throw new IllegalArgumentException("division by zero");
			}
			result = n1 / n2;
			break;
		case Multiply:
			result = n1 * n2;
		default:
			break;
		}

		return new NumberLexeme(result);
	}

	/**
	 * The right operand is removed first so position and position - 1 still hold the operator and
	 * left operand, e.g. [2,+,3] at 1 gives [2,+], [2,5], then [5].
	 */
	private void processOperationAndReplaceResult(int position, List<Lexeme> items) {

		Lexeme lexeme1 = items.get(position - 1);
		Lexeme operation = items.get(position);
		Lexeme lexeme2 = items.get(position + 1);

		NumberLexeme result = processBinaryOperation((NumberLexeme) lexeme1, (ArithmeticOperator) operation,
				(NumberLexeme) lexeme2);

		items.remove(position + 1);
		items.set(position, result);
		items.remove(position - 1);
	}

	/**
	 * Only Minus negates; Plus returns the same lexeme.
	 */
	private NumberLexeme processUnaryOperation(ArithmeticOperator operator, NumberLexeme lexeme) {
		if (operator.getType() == ArithmeticOperatorType.Minus) {
			return new NumberLexeme(-(lexeme.getNumber()));
		} else {
			return lexeme;
		}
	}
}
