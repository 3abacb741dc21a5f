/*
 * A category nested under a parent. It knows the parent only by name, plus a copy of the parent's
 * monthly total and budget taken when the parent is set. It displays as parent:name and equals
 * only subcategories with the same name, type and parent, ignoring case. Its total's color can be
 * taken from the copied parent figures.
 */
package com.briratra.model.data.xlsx.categories;

import android.content.Context;

public class Subcategory extends CategoryBase {

    private String parentCategory;
    private double parentMonthTotal;
    private double parentBudget;

    /**
     * Copies the parent's name, total and budget now; later changes to the parent are not seen
     * until setParentCategory is called again.
     */
    public Subcategory(Category parentCategory, CategoryType categoryType, String name, double monthTotal, double budget) {
        super(name, categoryType,  monthTotal, budget);
        setParentCategory(parentCategory.name, parentCategory.monthTotal, parentCategory.budget);
    }

    /**
     * Only the parent's name is known here, so the copied parent total and budget start at zero.
     */
    public Subcategory(String parentCategory, CategoryType categoryType, String name, double monthTotal, double budget) {
        super(name, categoryType, monthTotal, budget);
        setParentCategory(parentCategory, 0, 0);
    }

    /**
     * Subcategories hold no children, so this is always false.
     */
    @Override
    public boolean containsCategory(CategoryBase category) {
        return false;
    }

    @Override
    public boolean equals(CategoryBase categoryBase) {
        if (!(categoryBase instanceof Subcategory)) {
            return false;
        }
        return super.equals(categoryBase)
                && this.parentCategory.equalsIgnoreCase(((Subcategory) categoryBase).parentCategory);
    }

    /**
     * For parent Food and name Lunch this gives Food:Lunch.
     */
    @Override
    public String getDisplayName() {
        return parentCategory + ":" + name;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    /**
     * A budget of exactly Double.MAX_VALUE switches to the copied parent total and budget.
     */
    @Override
    public int getTotalColor(Context context) {
        if(budget == Double.MAX_VALUE){
            return getTotalColor(context, parentMonthTotal, parentBudget);
        }
        return getTotalColor(context, monthTotal, budget);
    }

    public void setParentCategory(Category parentCategory){
        setParentCategory(parentCategory.name, parentCategory.monthTotal, parentCategory.budget);
    }

    private void setParentCategory(String parentCategory, double parentMonthTotal, double parentBudget) {
        this.parentCategory = parentCategory;
        this.parentMonthTotal = parentMonthTotal;
        this.parentBudget = parentBudget;
    }
}
