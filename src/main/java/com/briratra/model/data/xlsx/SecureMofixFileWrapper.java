/*
 * Declares a public class that has no fields or methods.
 */
package com.briratra.model.data.xlsx;

public class SecureMofixFileWrapper {
}
