/*
 * The four operators an equation holds; Plus and Minus also act as signs.
 */
package com.briratra.view.calc.core;

public enum ArithmeticOperatorType {
	Plus,
	Minus,
	Divide,
	Multiply,
}
