/*
 * Tells expense categories from profit categories; CategorySerializer stores the constant name.
 */
package com.briratra.model.data.xlsx.categories;

public enum CategoryType {
    Expense,
    Profit
}
