/*
 * Base for brackets and operators; one backspace removes the whole symbol.
 */
package com.briratra.view.calc.core;

public abstract class Operator extends Lexeme{

	public Operator(LexemeType type,String content) {
		super(type, content);
	}

	@Override
	public void removeSymbol () {
		content = "";
	}
}
