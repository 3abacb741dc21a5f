/*
 * Base for categories and subcategories, holding a name, a type, a monthly total and a budget.
 * Entries compare by name ignoring case plus type. getSpannableDisplayString combines
 * getDisplayName, getTotalString and getTotalColor into colored display text. Subclasses override
 * the first and last of these to change the label or where the color's figures come from.
 */
package com.briratra.model.data.xlsx.categories;

import android.content.Context;
import android.text.Spanned;

import com.briratra.model.settings.StyledSettings;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.ResultTextPresenter;

import java.io.Serializable;

public abstract class CategoryBase implements Serializable {
    protected String name;
    /**
     * Package-private so Subcategory can copy a parent category's total.
     */
    double monthTotal;
    protected double budget;
    private CategoryType categoryType;

    public CategoryBase(String name, CategoryType categoryType, double monthTotal, double budget) {
        this.name = name;
        this.monthTotal = monthTotal;
        this.budget = budget;
        this.categoryType = categoryType;
    }

    private String getBudgetString(boolean showBudget) {
        return (showBudget && isBudgetSet())
                ? "(" + NumberPresenter.getString(budget) + ") "
                : "";
    }

    /**
     * Zero, a negative value or Double.MAX_VALUE all count as no budget, so no budget prefix is
     * shown.
     */
    private boolean isBudgetSet() {
        return budget > 0 && budget != Double.MAX_VALUE;
    }

    public abstract boolean containsCategory(CategoryBase category);

    /**
     * Category and Subcategory override this to reject the other kind; equals(Object) routes here
     * so those overrides apply.
     */
    public boolean equals(CategoryBase categoryBase){
        return name.equalsIgnoreCase(categoryBase.name)
                && categoryType == categoryBase.categoryType;
    }

    /**
     * instanceof also rejects null; the identity check only skips the field comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CategoryBase)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CategoryBase categoryBase = (CategoryBase) obj;

        return equals(categoryBase);
    }

    public double getBudget() {
        return budget;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public String getDisplayName() {
        return name;
    }

    public double getMonthTotal() {
        return monthTotal;
    }

    public String getName() {
        return name;
    }

    public Spanned getSpannableDisplayString(Context context, boolean showBudget) {
        ResultTextPresenter textPresenter = new ResultTextPresenter(context);
        return textPresenter.getDisplayStringWithDifferentSize(
                getDisplayName(),
                getTotalString(showBudget),
                getTotalColor(context));
    }

    public int getTotalColor(Context context) {
        return getTotalColor(context, monthTotal, budget);
    }

    /**
     * Green when this object's own budget is unset. Otherwise the given budget is compared with
     * the given total: budget 100 with total 80 is green, with total 120 red.
     */
    int getTotalColor(Context context, double monthTotal, double budget) {
        StyledSettings styledSettings = new StyledSettings(context);
        return (!isBudgetSet() || budget >= monthTotal)
                ? styledSettings.getGreenColor()
                : styledSettings.getRedColor();
    }

    /**
     * The budget prefix appears only when showBudget is true and a budget is set; it is the
     * formatted budget in parentheses plus a space, before the formatted total.
     */
    public String getTotalString(boolean showBudget) {
        return getBudgetString(showBudget) + NumberPresenter.getString(monthTotal);
    }
}
