/*
 * Tells the two bracket lexemes apart; Equation and the calculator match pairs by it.
 */
package com.briratra.view.calc.core;

public enum BracketType {
	Opening,
	Closing
}
