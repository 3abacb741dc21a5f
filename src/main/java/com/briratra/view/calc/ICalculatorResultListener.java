package com.briratra.view.calc;

import java.io.Serializable;

/**
 * Extends Serializable so a listener can be kept in saved state.
 */
public interface ICalculatorResultListener extends Serializable{
    /**
     * Receives the result calculated by the calculator dialog.
     * @param result to be transfered.
     */
    public void setCalculatedResult(double result);
}
