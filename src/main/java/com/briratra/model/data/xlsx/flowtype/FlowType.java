/*
 * The four kinds of money flow an entry can have.
 */
package com.briratra.model.data.xlsx.flowtype;

public enum FlowType {
    Expense, Profit, Transfer, Debt
}
