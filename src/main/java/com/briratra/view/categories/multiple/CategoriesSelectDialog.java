/*
 * Shows a dialog with two expandable checkbox lists, one for expense categories and one for profit
 * categories, to choose which categories to filter by. On creation it loads both category lists
 * and the saved selection, builds one CategoriesMultipleChoiceAdapter per list, and sizes each
 * list's container by its share of all categories. Row taps, taps on childless group headers and
 * checkbox presses change the adapters' selection, and each checkbox press first passes through
 * onPressed. OK merges both adapters' selections and hands them to the host activity, which must
 * implement ICategoriesSelectListener.
 */
package com.briratra.view.categories.multiple;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.settings.State;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.settings.ThemeType;
import com.briratra.view.pager.pages.ProVersionAlert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoriesSelectDialog extends DialogFragment implements
        ExpandableListView.OnChildClickListener ,
        ExpandableListView.OnGroupClickListener,
        DialogInterface.OnClickListener,
        CategoriesMultipleChoiceAdapter.OnCheckboxPressListener {

    /**
     * tryToInitAdapters sets both adapters, even on failure, before any list or button uses them.
     */
    private CategoriesMultipleChoiceAdapter expenseAdapter, profitAdapter;

    private View createView(){
        // The lists need the adapters before they can be bound, so the adapters are built first,
        // and building them also yields the layout weights.
        Pair<Float, Float> weights = tryToInitAdapters();
        LayoutInflater particularInflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View childView = particularInflater.inflate(R.layout.history_categories, null);
        initListView(childView, R.id.expandableListExpense, expenseAdapter, R.id.layoutExpenseCat, weights.first);
        initListView(childView, R.id.expandableListProfit, profitAdapter, R.id.layoutProfitCat, weights.second);
        return childView;
    }

    private ICategoriesSelectListener getCategoriesSelectListener(){
        // The result goes to the host activity, so any host that does not implement the listener
        // fails here at once.
        if(!(getActivity() instanceof ICategoriesSelectListener))
        {
            throw new RuntimeException("this dialog can be shown only from ICategoriesSelectListener");
        }
        return (ICategoriesSelectListener) getActivity();
    }

    private List<Category> getExpenseCategories() throws MofixException, XlsxException, IOException {
        return DataFile.getInstance(getActivity()).getExpenseCats();
    }

    private List<Category> getProfitCategories() throws MofixException, XlsxException, IOException {
        return DataFile.getInstance(getActivity()).getProfitCats();
    }

    private List<CategoryBase> getSelectedCategories(){
        // When every group in both lists is selected the result is an empty list, the same
        // convention the adapters read as no filter.
        if(isAllSelected()){
            return new ArrayList<>();
        }
        List<CategoryBase> expenseCategories = expenseAdapter.getSelectedCategories();
        List<CategoryBase> profitCategories = profitAdapter.getSelectedCategories();
        // Expense selections come first in the merged list, then profit selections.
        expenseCategories.addAll(profitCategories);
        return expenseCategories;
    }

    private void initListView(View view, int listViewId, CategoriesMultipleChoiceAdapter categoriesAdapter, int layoutId, float weight){
        ExpandableListView listView = (ExpandableListView) view.findViewById(listViewId);
        // The adapter's group rows draw their own expand and collapse icons.
        listView.setGroupIndicator(null);
        ThemeType theme = new StyledSettings(getActivity()).getTheme();
        if(theme == ThemeType.AppCompatLight){
            listView.setBackgroundColor(Color.WHITE);
        }
        listView.setAdapter(categoriesAdapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        LinearLayout layout = (LinearLayout) view.findViewById(layoutId);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The params are replaced with LinearLayout params that keep width and height and add the
        // weight, so the two containers split the space in proportion.
        layout.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height, weight));
    }

    private void initSelectAllButton(AlertDialog dialog){
        // The neutral button exists only once the dialog is shown, so its listener is set in
        // onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button selectAllButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                // Setting the button's own click listener replaces the dialog's default handling,
                // so pressing select-all keeps the dialog open.
                selectAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles both lists: if everything is selected both are cleared, and
                        // otherwise both are fully selected.
                        boolean isSelectedAll = isAllSelected();
                        expenseAdapter.changeAllStateAndUpdate(!isSelectedAll);
                        profitAdapter.changeAllStateAndUpdate(!isSelectedAll);
                    }
                });
            }
        });
    }

    private boolean isAllSelected(){
        return expenseAdapter.isAllSelected() && profitAdapter.isAllSelected();
    }

    private void setSelectedCategories(List<CategoryBase> selectedCategories) {
        getCategoriesSelectListener().setSelectedCategories(selectedCategories);
    }

    private Pair<Float, Float> tryToInitAdapters(){
        try{
            State state = new State(getContext());
            List<Category> expenseCategories = getExpenseCategories();
            List<Category> profitCategories = getProfitCategories();
            List<Category> allCategories = new ArrayList<>();
            allCategories.addAll(expenseCategories);
            allCategories.addAll(profitCategories);
            // The same saved selection goes to both adapters, and each adapter picks out only the
            // entries that belong to its own categories.
            List<CategoryBase> selectedCategories = state.getHistorySelectedCategory(allCategories);
            expenseAdapter = new CategoriesMultipleChoiceAdapter(getActivity(), getExpenseCategories(), selectedCategories, this);
            profitAdapter = new CategoriesMultipleChoiceAdapter(getActivity(), getProfitCategories(), selectedCategories, this);
            int categoriesCount = expenseCategories.size() + profitCategories.size();
            // Example: 6 expense and 2 profit categories give weights 0.75 and 0.25.
            float expenseWeight = expenseCategories.size() / (float)categoriesCount;
            float profitWeight = profitCategories.size() / (float)categoriesCount;
            return new Pair<>(expenseWeight, profitWeight);
        }catch (MofixException | IOException | XlsxException e){
            e.printStackTrace();
            // On a load failure both weights are 1 and the adapters are left empty.
            expenseAdapter = new CategoriesMultipleChoiceAdapter(getActivity(), new ArrayList<Category>(), new ArrayList<CategoryBase>(), this);
            profitAdapter = new CategoriesMultipleChoiceAdapter(getActivity(), new ArrayList<Category>(), new ArrayList<CategoryBase>(), this);
            return new Pair<>(1f, 1f);
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, final View v, int groupId, int childId, long id) {
        CategoriesMultipleChoiceAdapter adapter = (CategoriesMultipleChoiceAdapter) parent.getExpandableListAdapter();
        // A tap on a child row toggles that child, and returning true marks the click as handled.
        adapter.selectChildAndUpdate(groupId, childId);
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // OK passes the merged selection to the host activity.
            case Dialog.BUTTON_POSITIVE:
                List<CategoryBase> selectedCategories = getSelectedCategories();
                setSelectedCategories(selectedCategories);
                break;
            // Cancel changes nothing.
            case Dialog.BUTTON_NEGATIVE:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The neutral button gets a null listener here because initSelectAllButton attaches its
        // behaviour.
        AlertDialog listDialog = new AlertDialog.Builder(getActivity())
                .setView(createView())
                .setPositiveButton(android.R.string.ok, this)
                .setNeutralButton(R.string.history_filter_all, null)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        initSelectAllButton(listDialog);
        return listDialog;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupId, long id) {
        // When the pro alert applies, it is shown and this dialog closes instead of changing
        // anything.
        if(ProVersionAlert.needToShowProVersionAlert(getActivity())){
            ProVersionAlert.showProVersionAlert(getFragmentManager());
            dismiss();
            return false;
        }
        CategoriesMultipleChoiceAdapter adapter = (CategoriesMultipleChoiceAdapter) parent.getExpandableListAdapter();
        // A tap on a childless group toggles its selection, while groups with children are left to
        // expand or collapse, which returning false allows.
        if(adapter.getChildrenCount(groupId) == 0){
            adapter.changeGroupState(groupId);
        }
        return false;
    }

    @Override
    public boolean onPressed() {
        // Shares the pro gate with onGroupClick, and returning false tells the adapter to ignore
        // the checkbox press.
        if(ProVersionAlert.needToShowProVersionAlert(getActivity())){
            ProVersionAlert.showProVersionAlert(getFragmentManager());
            dismiss();
            return false;
        }
        return true;
    }
}
