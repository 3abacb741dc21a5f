/*
 * Category renamer for sheets where every row reports the single category type given at
 * construction.
 */
package com.briratra.model.data.xlsx.sheet;

import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.CategoryType;

public class CategoryEditorWithFixedType extends CategoryNameEditor {
    private CategoryType categoryType;

    public CategoryEditorWithFixedType(int categoryColumn, int subcategoryColumn, XlsxSheet sheet, DataFile dataFile, CategoryType categoryType) {
        super(categoryColumn, subcategoryColumn, sheet, dataFile);
        this.categoryType = categoryType;
    }

    /**
     * Ignores the row, so a rename whose type differs from the fixed one matches no rows.
     */
    @Override
    protected CategoryType getCategoryType(int row) {
        return categoryType;
    }
}
