/*
 * Feeds key presses into an Equation one at a time and checks what evaluate returns. The checks
 * cover operator precedence, brackets, a bracket pair holding only a sign, and an unclosed
 * bracket.
 */
package com.briratra.view.calc.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EquationTest {

    @Test
    public void multiplicationBindsTighterThanAdditionAndBracketsOverrideIt() {
        Equation equation = new Equation();
        equation.addTwo();
        equation.addPlus();
        equation.addThree();
        equation.addMultiply();
        equation.addFour();
        // The result 14 is 2 + (3 × 4); left-to-right evaluation would give 20.
        assertEquals(14.0, equation.evaluate(), 1e-9);

        // The expected 20 equals (2 + 3) × 4, so the entries made before the first evaluate are
        // expected to play no part in this result.
        equation.addOpeningBracket();
        equation.addTwo();
        equation.addPlus();
        equation.addThree();
        equation.addClosingBracket();
        equation.addMultiply();
        equation.addFour();
        assertEquals(20.0, equation.evaluate(), 1e-9);
    }

    @Test
    public void bracketsHoldingOnlyASignCountAsZero() {
        Equation equation = new Equation();
        equation.addOpeningBracket();
        equation.addMinus();
        equation.addClosingBracket();
        // "(-)" has no operand, and it is expected to read as 0.
        assertEquals(0.0, equation.evaluate(), 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unbalancedBracketsAreRejected() {
        Equation equation = new Equation();
        equation.addOpeningBracket();
        equation.addOne();
        // The bracket opened before 1 is never closed, so evaluate is expected to throw.
        equation.evaluate();
    }
}
