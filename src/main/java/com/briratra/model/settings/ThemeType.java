/*
 * Two theme choices, a light one and a dark one.
 */
package com.briratra.model.settings;

public enum ThemeType {
    AppCompatLight,
    AppCompatDark
}
