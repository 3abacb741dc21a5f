/*
 * Maps each arithmetic operator type to the one-character symbol shown in the equation text.
 */
package com.briratra.view.calc.core;

public class ArithmeticTypeResolver {
	static String resolve(ArithmeticOperatorType type) {
		switch (type) {
		case Plus:return "+";
		case Minus:return "-";
		case Divide:return "/";
		case Multiply:return "*";
		default: {
			// Reached only by a constant not listed above.
			throw new IllegalArgumentException("Wrong arithmetic operator");
		}
		}
	}
}
