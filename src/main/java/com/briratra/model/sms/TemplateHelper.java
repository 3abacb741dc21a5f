/*
 * Builds and recognises the category named SMS and its correction subcategory, whose name comes
 * from a string resource.
 */
package com.briratra.model.sms;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;

public class TemplateHelper {
    public static final String SmsCategoryName = "SMS";

    static Subcategory getCorrectionSubcategory() {
        return new Subcategory(
                getSmsCategory(), null, StringHelper.getString(R.string.correction_category), 0, 0);
    }

    public static Category getSmsCategory() {
        return new Category(SmsCategoryName, null, 0, 0);
    }

    public static boolean isSmsCategory(Category category) {
        return category != null && category.getName().equalsIgnoreCase(SmsCategoryName);
    }

    /**
     * The overload is chosen by the argument's static type. A Category held as a CategoryBase
     * lands here and is compared case-sensitively. A Subcategory is matched through equals against
     * a freshly built correction subcategory.
     */
    public static boolean isSmsCategory(CategoryBase category) {
        if (category == null) return false;
        if (category instanceof Category) {
            return SmsCategoryName.equals(category.getName());
        } else {
            return getCorrectionSubcategory().equals(category);
        }
    }

}
