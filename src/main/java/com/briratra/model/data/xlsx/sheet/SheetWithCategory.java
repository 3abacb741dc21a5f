/*
 * Contract for sheets that rename a category and return the resulting CategoryBase.
 */
package com.briratra.model.data.xlsx.sheet;

import com.briratra.model.data.xlsx.categories.CategoryBase;

public interface SheetWithCategory {
    CategoryBase renameCategory(CategoryBase category, CategoryBase newCategory);
}
