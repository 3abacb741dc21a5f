/*
 * Base of every token: a type tag checked before casts, and the text that is displayed and edited.
 */
package com.briratra.view.calc.core;

import java.io.Serializable;

public abstract class Lexeme implements Serializable {
	private LexemeType lexemeType;
	protected String content;

	public Lexeme(LexemeType lexemeType,String content) {
		this.lexemeType = lexemeType;
		this.content = content;
	}

	public abstract void removeSymbol();

	public String getContent() {
		return content;
	}

	LexemeType getLexemeType() {
		return lexemeType;
	}
	
	/**
	 * True once removeSymbol has emptied the text; Equation then drops the lexeme.
	 */
	boolean isEmpty() {
		return content.length()==0;
	}

	@Override
	public String toString() {
		return content;
	}
}
