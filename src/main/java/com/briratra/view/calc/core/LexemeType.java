/*
 * Kind tags Equation and EquationCalculator check before casting a lexeme.
 */
package com.briratra.view.calc.core;

public enum LexemeType {
	NotSet,
	Digital,
	ArithmeticOperator,
	Bracket,
}
