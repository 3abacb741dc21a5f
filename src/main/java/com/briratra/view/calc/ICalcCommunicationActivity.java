/*
 * Combines receiving a calculator result with registering and unregistering further result
 * listeners.
 */
package com.briratra.view.calc;

public interface ICalcCommunicationActivity extends ICalculatorResultListener{

    public void registerCalcResultListener(ICalculatorResultListener resultListener);

    public void unregisterCalcResultListener(ICalculatorResultListener resultListener);
}
