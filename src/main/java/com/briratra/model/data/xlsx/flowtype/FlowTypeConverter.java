/*
 * Maps flow types to the integer codes 1 to 3 and back.
 */
package com.briratra.model.data.xlsx.flowtype;

public class FlowTypeConverter {
    private static final int TypeExpense = 1;
    private static final int TypeProfit = 2;
    private static final int TypeTransfer = 3;

    /**
     * Debt has no code of its own and, like Expense, becomes 1, so it converts back as Expense.
     */
    public static int convert(FlowType flowType) {
        switch (flowType) {
            case Profit:
                return TypeProfit;
            case Transfer:
                return TypeTransfer;
            default:
                return TypeExpense;
        }
    }

    /**
     * Any code other than 1, 2 or 3, such as 0, returns null.
     */
    public static FlowType convert(int flowType) {
        switch (flowType) {
            case TypeProfit:
                return FlowType.Profit;
            case TypeExpense:
                return FlowType.Expense;
            case TypeTransfer:
                return FlowType.Transfer;
        }
        return null;
    }
}
