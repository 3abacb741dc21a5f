/*
 * Expandable category adapter that shows only names: each group and child row gets the accented
 * name without the month total or its color, and a given budget view is cleared.
 */
package com.briratra.view.categories;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.view.ResultTextPresenter;

import java.util.List;

public class CategoriesAdapterWithoutBalance extends CategoriesExpandableViewAdapter {

    public CategoriesAdapterWithoutBalance(Context context, List<Category> keySet) {
        super(context, keySet);
    }

    @Override
    protected Spanned getCategoryString(CategoryBase categoryBase) {
        return new ResultTextPresenter(getContext()).
                getSpannableAccentString(categoryBase.getName());
    }

    /**
     * Blanks the budget view so no budget figure is shown.
     */
    protected void initBudgetView(CategoryBase categoryBase, TextView budgetView){
        budgetView.setText("");
    }
}
