/*
 * Expense category dialog without figures: the title is empty and the adapter shows category names
 * only, without totals or budgets.
 */
package com.briratra.view.categories.expense;

import android.content.Context;

import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.view.categories.CategoriesAdapterWithoutBalance;
import com.briratra.view.categories.CategoriesExpandableViewAdapter;

import java.util.List;

public class ExpenseCatSelectDialogWithoutBalance extends ExpenseCatSelectDialog {

    @Override
    protected String getTitle() {
        // Returning an empty string also skips the total-sum read that the parent title performs.
        return "";
    }

    @Override
    protected CategoriesExpandableViewAdapter initCategoriesAdapter(
            Context context, List<Category> categories){
        return new CategoriesAdapterWithoutBalance(context, categories);
    }
}
