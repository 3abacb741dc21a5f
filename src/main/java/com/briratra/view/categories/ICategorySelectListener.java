/*
 * Callback through which a category dialog hands back the chosen category.
 */
package com.briratra.view.categories;

import com.briratra.model.data.xlsx.categories.CategoryBase;

public interface ICategorySelectListener {
    public void setSelectedCategory(CategoryBase selectedCategory);
}
