/*
 * Concrete category adapter: groups are categories and children are their subcategories plus one
 * extra trailing child that stands for the category itself. Both row builders inflate a layout
 * only when no view is recycled, then set the row text through getCategoryString. The group row
 * also refreshes the expand and collapse icons.
 */
package com.briratra.view.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.Subcategory;

import java.util.List;

public class CategoriesExpandableViewAdapter extends CategoriesExpandableBaseAdapter {

    CategoriesExpandableViewAdapter(Context context, List<Category> keySet) {
        super(context, keySet);
    }

    @Override
    public Subcategory getChild(int groupPosition, int childPosition) {
        // The index one past the real subcategories is the extra trailing row, e.g. position 3
        // when there are 3 subcategories; it returns a new placeholder subcategory labelled with
        // the empty-subcategory string.
        if (childPosition == keySet.get(groupPosition).getSubcategories().size()) {
            return new Subcategory("", null,
                    context.getString(R.string.empty_subcategory), 0, 0);
        } else {
            return categoriesMap.get(keySet.get(groupPosition)).get(childPosition);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        Subcategory child = getChild(groupPosition, childPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; recycled views skip this and are only relabelled below.
            view = inflater.inflate(R.layout.cat_exp_list_child_view, null);
        }
        TextView textCategory = view.findViewById(R.id.textItem);
        textCategory.setText(getCategoryString(child));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Subcategory> subcategories = categoriesMap.get(keySet.get(groupPosition));
        if (subcategories != null) {
            // A category with no subcategories has no children at all, so no trailing row;
            // otherwise 3 subcategories yield 4 children.
            if (subcategories.size() == 0) {
                return 0;
            } else {
                return subcategories.size() + 1;// +1 for empty subcategory
            }
        } else {
            return 0;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        Category group = getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cat_exp_list_group_view, null);
        }

        ImageView expandImage = view.findViewById(R.id.icon_expand);
        ImageView collapseImage = view.findViewById(R.id.icon_collapse);

        int childrenCount = this.getChildrenCount(groupPosition);
        // Recomputed on every bind because a recycled view may still carry another group's icon
        // state.
        initGroupIndicator(expandImage, collapseImage, isExpanded, childrenCount);

        TextView textGroup = view.findViewById(R.id.textGroup);
        textGroup.setText(getCategoryString(group));
        return view;
    }
}
