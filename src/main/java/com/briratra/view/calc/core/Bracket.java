/*
 * A parenthesis lexeme whose text is "(" for Opening and ")" for Closing.
 */
package com.briratra.view.calc.core;

public class Bracket extends Operator {
	private BracketType type;

	public Bracket(BracketType type){
		super(LexemeType.Bracket, type==BracketType.Opening? "(":")");
		this.type=type;
	}
	
	public BracketType getType() {
		return type;
	}
}
