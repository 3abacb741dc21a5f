/*
 * Header key that adds a category to the account and description compared by the base class.
 */
package com.briratra.model.data.favorite;

import com.briratra.model.data.xlsx.categories.CategoryBase;

public class FlowOperationHeader extends OperationHeader {
    private final CategoryBase category;

    /**
     * Compares categories with CategoryBase.equals, so category must be non-null here.
     */
    @Override
    boolean checkAdditionalFields(OperationHeader obj) {
        if (obj instanceof FlowOperationHeader) {
            FlowOperationHeader subHeader = (FlowOperationHeader)obj;
            return category.equals(subHeader.category);
        }
        else
            return false;
    }

    /**
     * Hashes only the category's name, so getName must not return null.
     */
    @Override
    int getAdditionalValuesHash() {
        return category.getName().hashCode();
    }

    public FlowOperationHeader(CategoryBase category, String account, String description) {
        this(category, account, description, 0);
    }

    /**
     * Accepts a starting frequency; the three-argument constructor passes zero.
     */
    public FlowOperationHeader(CategoryBase category, String account, String description, int frequency) {
        super(account, description, frequency);
        this.category = category;
    }

    public CategoryBase getCategory() {
        return category;
    }
}
