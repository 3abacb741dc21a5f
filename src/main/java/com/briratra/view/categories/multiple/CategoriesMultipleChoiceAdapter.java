/*
 * Backs a two-level expandable list of categories and their subcategories with a checkbox on each
 * row, and tracks selection by position. selectedGroups holds the indices of groups counted as
 * fully selected, and selectedSubCategories maps a group index to the set of its selected child
 * indices. changeChildState and selectAllChildren keep the two in step. The constructor seeds this
 * state from a list of chosen categories, and checkbox clicks and row taps then change it and call
 * notifyDataSetChanged. getSelectedCategories turns the state back into objects, reporting a whole
 * group as its Category and otherwise each chosen Subcategory.
 */
package com.briratra.view.categories.multiple;

import android.content.Context;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.view.ResultTextPresenter;
import com.briratra.view.categories.CategoriesExpandableBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CategoriesMultipleChoiceAdapter extends CategoriesExpandableBaseAdapter {
    /**
     * Consulted before any checkbox change, and when it returns false the click is ignored. It may
     * be null, in which case clicks always apply.
     */
    private OnCheckboxPressListener listener;
    /**
     * Group indices whose children are all selected, including childless groups that were selected
     * as a whole.
     */
    private TreeSet<Integer> selectedGroups;
    /**
     * Per-group sets of selected child indices, created lazily by getSelectedChildren, so an entry
     * may exist and be empty.
     */
    private SparseArray<TreeSet<Integer>> selectedSubCategories;

    /**
     * An empty selectedCategories list starts every group selected; otherwise only the entries
     * that match this adapter's categories are selected.
     */
    CategoriesMultipleChoiceAdapter(Context context,List<Category> categories, List<CategoryBase> selectedCategories, OnCheckboxPressListener listener){
        super(context, categories);
        this.listener = listener;
        selectedGroups = new TreeSet<>();
        selectedSubCategories = new SparseArray<>();
        initSelected(selectedCategories);
    }

    @Override
    protected Spanned getCategoryString(CategoryBase category) {
        return new ResultTextPresenter(getContext()).getSpannableAccentString(category.getName());
    }

    @Override
    public Subcategory getChild(int groupId, int childId){
        // The group index picks a category key through keySet, then the child index picks from
        // that category's subcategory list.
        return categoriesMap.get(keySet.get(groupId)).get(childId);
    }

    @Override
    public View getChildView(int groupId, final int childId, boolean isLast, View view, ViewGroup parent) {
        final Subcategory subcategory = getChild(groupId, childId);
        // A recycled row is reused when given, so inflation happens only when view is null.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cat_exp_list_child_selectable, null);
        }
        TextView tvCategory = (TextView) view.findViewById(R.id.textItem);
        tvCategory.setText(getCategoryString(subcategory));

        CheckBox checkBoxCat = (CheckBox) view.findViewById(R.id.checkBox);
        // The checkbox is re-bound on every call because a recycled row may still carry another
        // group's or child's state and listener.
        initChildCheckBox(checkBoxCat, groupId, childId);
        return view;
    }

    @Override
    public int getChildrenCount(int categoryIndex) {
        return categoriesMap.get(keySet.get(categoryIndex)).size();
    }

    @Override
    public View getGroupView(int groupId, boolean isExpanded, View view, ViewGroup parent) {
        Category mvGroup = getGroup(groupId);
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cat_exp_list_group_selectable, null);
        }
        ImageView iconExpand = (ImageView) view.findViewById(R.id.icon_expand);
        ImageView iconCollapse = (ImageView) view.findViewById(R.id.icon_collapse);
        TextView tvCategory = (TextView) view.findViewById(R.id.textGroup);
        initGroupIndicator(iconExpand, iconCollapse, isExpanded, getChildrenCount(groupId));
        tvCategory.setText(getCategoryString(mvGroup));
        CheckBox checkBoxCat = (CheckBox) view.findViewById(R.id.checkBox);
        initGroupCheckBox(checkBoxCat, groupId);
        return view;
    }

    /**
     * Used by the dialog's select-all button and applies the same state to every group.
     */
    void changeAllStateAndUpdate(boolean select){
        changeAllState(select);
        notifyDataSetChanged();
    }

    /**
     * Toggles a whole group from its current checked state, so a partly selected group counts as
     * unchecked and becomes fully selected.
     */
    public void changeGroupState(int groupId){
        boolean isSelect = !isGroupChecked(groupId);
        selectAllChildrenAndUpdate(groupId, isSelect);
    }

    /**
     * A fully selected group is reported once as its Category, and for other groups each selected
     * child is reported as its Subcategory. Example: group 0 fully selected and child 2 of group 1
     * selected gives [group 0, child 2 of group 1].
     */
    List<CategoryBase> getSelectedCategories(){
        List<CategoryBase> selectedCategories = new ArrayList<>();
        for(Integer groupIndex : selectedGroups){
            CategoryBase category = getGroup(groupIndex);
            selectedCategories.add(category);
        }
        for(int i = 0; i < selectedSubCategories.size(); i++){
            int groupIndex = selectedSubCategories.keyAt(i);
            // Skips groups already reported whole so that their children are not listed twice.
            if (selectedGroups.contains(groupIndex)) {
                continue;
            }
            TreeSet<Integer> subCategories = getSelectedChildren(groupIndex);
            for(Integer subCategoryIndex : subCategories){
                CategoryBase category = getChild(groupIndex, subCategoryIndex);
                selectedCategories.add(category);
            }
        }
        return selectedCategories;
    }

    boolean isAllSelected(){
        // Counts only the groups in selectedGroups, so a single unselected child anywhere makes
        // this false.
        return selectedGroups.size() == getGroupCount();
    }

    /**
     * Toggles one child, as for a tap on the child row.
     */
    void selectChildAndUpdate(int groupId, int childId){
        selectChild(groupId, childId);
        notifyDataSetChanged();
    }

    private void changeAllState(boolean select){
        int groupCount = getGroupCount();
        for(int groupId = 0; groupId < groupCount; groupId++){
            selectAllChildren(groupId, select);
        }
    }

    /**
     * Does nothing when the child already has the requested state, so a repeated request cannot
     * add or remove it twice.
     */
    private void changeChildState(int groupId, int childId, boolean select) {
        TreeSet<Integer> subCategories = getSelectedChildren(groupId);
        if (subCategories.contains(childId) == select) {
            return;
        }
        if (select) {
            subCategories.add(childId);
            // Example: a group of 3 children with {0, 2} selected. Selecting 1 makes the set size
            // 3, which equals the count, so the group joins selectedGroups.
            if (isAllSelected(subCategories, getChildrenCount(groupId))) {
                selectedGroups.add(groupId);
            }
        } else {
            subCategories.remove(childId);
            // Any deselected child means the group is no longer complete.
            if (selectedGroups.contains(groupId)) {
                selectedGroups.remove(groupId);
            }
        }
    }

    /**
     * Never returns null, and the new set is stored so that later additions persist.
     */
    private TreeSet<Integer> getSelectedChildren(int groupId) {
        TreeSet<Integer> subCategories = selectedSubCategories.get(groupId);
        if(subCategories == null){
            subCategories = new TreeSet<>();
            selectedSubCategories.put(groupId, subCategories);
        }
        return subCategories;
    }

    private void initChildCheckBox(CheckBox checkBox, final int groupId, final int childId) {
        checkBox.setChecked(isChildChecked(groupId, childId));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the listener veto the change before any selection state is touched.
                if(listener != null && !listener.onPressed()){
                    return;
                }
                // By the time onClick runs the CheckBox has already toggled itself, so isChecked
                // gives the newly requested state.
                boolean select = ((CheckBox)v).isChecked();
                changeChildState(groupId, childId, select);
                notifyDataSetChanged();
            }
        });
    }

    private void initGroupCheckBox(CheckBox checkBox, final int groupId){
        boolean isGroupChecked = isGroupChecked(groupId);
        // Clears any checked-change listener left on a reused view so that setChecked cannot
        // trigger it.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isGroupChecked);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && !listener.onPressed()){
                    return;
                }
                boolean isChecked = ((CheckBox)v).isChecked();
                selectAllChildrenAndUpdate(groupId, isChecked);
            }
        });
    }

    /**
     * A Category entry selects its whole group and a Subcategory entry selects a single child.
     * Entries that belong to the other adapter's list match nothing here and are ignored.
     */
    private void initSelected(List<CategoryBase> categories){
        if(categories.size() == 0){
            // An empty list stands for no filter, so everything starts selected.
            changeAllState(true);
        }else{
            for(CategoryBase selectedBase : categories){
                if(selectedBase instanceof Category){
                    selectCategory((Category)selectedBase);
                }else if(selectedBase instanceof Subcategory) {
                    selectSubcategory((Subcategory) selectedBase);
                }
            }
        }
    }

    private boolean isAllSelected(int groupId){
        return isAllSelected(getSelectedChildren(groupId), getChildrenCount(groupId));
    }

    private boolean isAllSelected(TreeSet<Integer> subCategories, int subCatCount){
        return subCategories.size() == subCatCount;
    }

    private boolean isChildChecked(int groupId, int childId){
        // A child is checked either through its group or through its own index in the child set.
        return isGroupChecked(groupId) || getSelectedChildren(groupId).contains(childId);
    }

    private boolean isGroupChecked(int groupId){
        // Requires both membership and a full child set. For a childless group the empty set
        // matches a count of zero, so membership alone decides.
        return selectedGroups.contains(groupId) && isAllSelected(groupId);
    }

    /**
     * Selecting marks the group and fills indices 0 to childCount-1. Deselecting clears both and
     * leaves an empty set in the map.
     */
    private void selectAllChildren(int groupId, int childCount, boolean select){
        TreeSet<Integer> subCategories = getSelectedChildren(groupId);
        if (select) {
            selectedGroups.add(groupId);
            for (int childId = 0; childId < childCount; childId++) {
                subCategories.add(childId);
            }
        } else {
            selectedGroups.remove(groupId);
            subCategories.clear();
        }
    }

    private void selectAllChildren(int groupId, boolean select){
        selectAllChildren(groupId, getChildrenCount(groupId), select);
    }

    private void selectAllChildrenAndUpdate(int groupId, boolean select){
        selectAllChildren(groupId, select);
        notifyDataSetChanged();
    }

    private void selectCategory(Category category){
        // indexOf relies on Category equality, and a category not in this adapter gives -1 and is
        // skipped.
        int categoryId = keySet.indexOf(category);
        if(categoryId != -1){
            selectAllChildren(categoryId, true);
        }
    }

    private void selectChild(int groupId, int childId){
        // Flips the current checked state rather than forcing selection, so an unchecked child
        // becomes selected.
        boolean select = !isChildChecked(groupId, childId);
        changeChildState(groupId, childId, select);
    }

    private void selectSubcategory(Subcategory selectedSubcat){
        // Scans every group, and inside a group that contains the subcategory selects each child
        // equal to it.
        for(int i = 0; i < categoriesMap.size(); i++){
            Category category = getGroup(i);
            if(category.containsCategory(selectedSubcat)){
                List<Subcategory> subcategories = categoriesMap.get(category);
                for(int j = 0; j < subcategories.size(); j++){
                    Subcategory subCategory = subcategories.get(j);
                    if(subCategory.equals(selectedSubcat)){
                        selectChild(i, j);
                    }
                }
            }
        }
    }

    /**
     * Asked before each checkbox change, and returning false cancels the change.
     */
    public interface OnCheckboxPressListener{
        boolean onPressed();
    }
}
