/*
 * Contract for adding, renaming and deleting a category together with its subcategory name; add
 * and delete report success as a boolean, while rename returns nothing.
 */
package com.briratra.view.pager.pages.accounting.category;

import com.briratra.model.data.gateway.ICategoryGateway;

public interface ICategoryManager {

    boolean addNewCategory(String categoryName, String subcategoryName);

    void renameSelectedCategory(String categoryName, String subcategoryName);

    boolean deleteCategory(ICategoryGateway.DeleteCategoryType deleteMethod);
}
