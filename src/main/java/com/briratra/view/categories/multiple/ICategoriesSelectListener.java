/*
 * Receives the chosen categories and subcategories, where an empty list means all are selected.
 */
package com.briratra.view.categories.multiple;

import com.briratra.model.data.xlsx.categories.CategoryBase;

import java.util.List;

public interface ICategoriesSelectListener {
    void setSelectedCategories(List<CategoryBase> categoryBases);
}
