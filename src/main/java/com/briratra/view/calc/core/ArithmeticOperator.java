/*
 * An operator lexeme that keeps its enum type and shows the symbol the resolver gives it.
 */
package com.briratra.view.calc.core;

public class ArithmeticOperator extends Operator {
	private ArithmeticOperatorType type;
	
	public ArithmeticOperator(ArithmeticOperatorType type) {
		super(LexemeType.ArithmeticOperator,ArithmeticTypeResolver.resolve(type));
		this.type=type;
	}
	public ArithmeticOperatorType getType() {
		return type;
	}

}
