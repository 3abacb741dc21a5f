/*
 * Base for expandable category lists: the constructor indexes each category's subcategories in a
 * map keyed by category and keeps the category list for group order. Subclasses supply the child
 * methods and row views, using getCategoryString for row text and initGroupIndicator to switch the
 * custom expand and collapse icons. onGroupClick updates those icons as the list toggles a group.
 */
package com.briratra.view.categories;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.settings.SettingsService;
import com.briratra.view.ResultTextPresenter;

import java.util.HashMap;
import java.util.List;

public abstract class CategoriesExpandableBaseAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener {

    protected Context context;
    protected HashMap<Category, List<Subcategory>> categoriesMap;
    /**
     * Defines group order: every groupPosition is an index into this list, and the map above is
     * looked up with its entries.
     */
    protected List<Category> keySet;
    protected SettingsService settingsService;

    protected CategoriesExpandableBaseAdapter(Context context, List<Category> keySet) {
        settingsService = new SettingsService(context);
        categoriesMap = new HashMap<>();
        this.context = context;

        for (Category category : keySet) {
            categoriesMap.put(category, category.getSubcategories());
        }
        this.keySet = keySet;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id, e.g. group 2, child 5 gives 2005.
        return groupPosition * 1000 + childPosition;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public Category getGroup(int groupPosition) {
        return keySet.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return keySet.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    protected Spanned getCategoryString(CategoryBase categoryBase) {
        // A positive month total shows the name with the total in its color; a zero or negative
        // total shows only the accented name.
        double categoryTotalSum = categoryBase.getMonthTotal();

        ResultTextPresenter presenter = new ResultTextPresenter(context);
        if (categoryTotalSum > 0) {
            // Whether the total string includes the budget depends on the expense-categories
            // budget setting.
            String totalSumString = categoryBase.getTotalString(settingsService.needToShowExpenseCategoriesBudget());
            return presenter.getDisplayStringWithDifferentSize(
                    categoryBase.getName(), totalSumString, categoryBase.getTotalColor(context));
        }

        return presenter.getSpannableAccentString(categoryBase.getName());
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected void initGroupIndicator(ImageView expandImage, ImageView collapseImage, boolean isExpanded, int childrenCount) {
        if (isExpanded) {
            expandImage.setVisibility(View.GONE);
            collapseImage.setVisibility(View.VISIBLE);
        } else {
            expandImage.setVisibility(View.VISIBLE);
            collapseImage.setVisibility(View.GONE);
        }

        // A group without children hides the expand icon but keeps its space (INVISIBLE) and
        // removes the collapse icon, overriding the branch above.
        if (childrenCount == 0) {
            expandImage.setVisibility(View.INVISIBLE);
            collapseImage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ImageView expandImage = v.findViewById(R.id.icon_expand);
        ImageView collapseImage = v.findViewById(R.id.icon_collapse);

        boolean isExpanded = parent.isGroupExpanded(groupPosition);
        int childrenCount = this.getChildrenCount(groupPosition);
        // Passes the opposite of the current state because the list toggles the group after this
        // listener returns; returning false lets that default expand or collapse happen.
        initGroupIndicator(expandImage, collapseImage, !isExpanded, childrenCount);

        return false;
    }
}
