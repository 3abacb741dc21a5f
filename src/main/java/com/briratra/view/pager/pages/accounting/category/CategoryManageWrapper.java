/*
 * Declares an empty public class with no fields, constructors of its own or methods.
 */
package com.briratra.view.pager.pages.accounting.category;

public class CategoryManageWrapper {
}
