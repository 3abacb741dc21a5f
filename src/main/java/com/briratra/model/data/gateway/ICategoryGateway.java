package com.briratra.model.data.gateway;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;

import java.util.List;

public interface ICategoryGateway {

    /**
     * Chooses what deleteCat removes: the category alone, the category with its records, or only
     * its records.
     */
    enum DeleteCategoryType {
        DeleteCategoryOnly,
        DeleteCategoryWithData,
        DeleteCategoryData
    }

    /**
     * Adds the category if it is missing and, when subcategory is a non-empty name, a subcategory
     * under it; a null or empty subcategory adds the category alone.
     */
    void addExpenseCat(String category, String subcategory) throws MofixException;

    void addProfitCat(String category, String subcategory) throws MofixException;

    void changeExpenseCatBudget(double newBudget, CategoryBase expenseCat);

    void deleteCat(DeleteCategoryType deleteCategoryType, CategoryBase category, CategoryType catType);

    List<Category> getExpenseCats() throws MofixException;

    /**
     * Takes the period and billing date so that values can be computed for one accounting period.
     */
    List<Category> getExpenseCats(AccountingPeriod accountingPeriod, int billingDate) throws MofixException;

    List<Category> getProfitCats() throws MofixException;

    List<Category> getProfitCats(AccountingPeriod accountingPeriod, int billingDate) throws MofixException;

    CategoryBase renameCategory(CategoryBase category, CategoryBase newCategory);
}
