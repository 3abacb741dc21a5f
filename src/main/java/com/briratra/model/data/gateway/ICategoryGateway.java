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
     * Budget and profit arrive as strings, so parsing happens behind this interface and may raise
     * MofixException.
     */
    void addExpenseCat(String cat_name, String budget) throws MofixException;

    void addProfitCat(String cat_name, String profit) throws MofixException;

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
