/*
 * Kinds of tab; TabInfo stores each value by its name as text.
 */
package com.briratra.model.settings;

public enum TabType {Expense, Profit, Transfer, Debt, History, Cloud, Sms, Reports, SaleReceipts, Unknown}
