/*
 * Loads the same profit categories and total as ProfitCatSelectDialog, but lists the categories
 * through CategoriesAdapterWithoutBalance and returns an empty title.
 */
package com.briratra.view.categories.profit;

import android.content.Context;

import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.view.categories.CategoriesAdapterWithoutBalance;
import com.briratra.view.categories.CategoriesExpandableViewAdapter;

import java.util.List;

public class ProfitCatSelectDialogWithoutBalance extends ProfitCatSelectDialog {

    @Override
    protected CategoriesExpandableViewAdapter initCategoriesAdapter(Context context, List<Category> categories) {
        // Only the adapter changes; category loading and the total are inherited unchanged.
        return new CategoriesAdapterWithoutBalance(context, categories);
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
