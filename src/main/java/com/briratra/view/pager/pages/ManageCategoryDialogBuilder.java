/*
 * Builds and shows the three category dialogs (add, delete, rename) and hands each confirmed
 * result to a caller-supplied processor interface. Add and rename reuse one layout with a category
 * field and a subcategory field, and pass the raw text of both fields to the callback without
 * trimming or checking it. Delete offers a single-choice list and turns the checked row into a
 * DeleteCategoryType. Cancel buttons only close the dialog and call nothing.
 */
package com.briratra.view.pager.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.gateway.ICategoryGateway;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;

public class ManageCategoryDialogBuilder {
    /**
     * A null category opens the dialog with both fields empty; a category or subcategory only
     * pre-fills the category field, so a new subcategory can be added under it.
     */
    public void showAddCategoryDialog(Context context, ICategoryAddProcessor categoryAddProcessor, CategoryBase category) {
        AlertDialog.Builder nc_builder = new AlertDialog.Builder(context);
        nc_builder.setTitle(R.string.dialog_new_cat_caption);
        nc_builder.setMessage(R.string.dialog_new_cat_message);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is handed to the dialog through setView.
        View view = inflater.inflate(R.layout.category_add_dialog, null);

        final EditText catNameEdit = (EditText) view.findViewById(R.id.editTextCategoryName);
        catNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // A Category supplies its own name and a Subcategory supplies its parent's name; null or
        // empty leaves the field blank.
        String categoryName = getCategoryNameForCreation(category);
        if (categoryName != null && !categoryName.equals(""))
            catNameEdit.setText(categoryName);
        final EditText subcatNameEdit = (EditText) view.findViewById(R.id.editTextSubcategoryName);
        subcatNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        // The Next action returns false, so the keyboard's default handling moves focus; any other
        // action (for example Done or Enter) moves focus to the subcategory field by hand and is
        // consumed.
        catNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }
                subcatNameEdit.requestFocus();
                return true;
            }
        });


        nc_builder.setView(view);
        nc_builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String catName = catNameEdit.getText().toString();
                String subcatName = subcatNameEdit.getText().toString();
                // Both strings go to the processor as typed; an empty subcategory field arrives as
                // an empty string, not null.
                categoryAddProcessor.addCategory(catName, subcatName);
            }
        });
        nc_builder.setNegativeButton(R.string.dialog_cancel, null);
        nc_builder.create().show();
    }

    /**
     * The selected category is not passed in, so the processor must already know which category to
     * delete.
     */
    public void showDeleteCategoryDialog(Context context, ICategoryDeleteProcessor categoryDeleteProcessor) {
        AlertDialog.Builder dc_builder = new AlertDialog.Builder(context);
        dc_builder.setTitle(R.string.dialog_delete_cat_caption);
        final ListView listView = new ListView(context);
        // The row order of this string array must match the index mapping in getChoose.
        String[] items = context.getResources().getStringArray(R.array.delete_category_chose);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dc_builder.setView(listView);

        // Pre-checks the first row, so pressing OK without touching the list gives position 0 and
        // DeleteCategoryOnly.
        listView.setItemChecked(0, true);

        dc_builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ICategoryGateway.DeleteCategoryType type = getChoose(listView.getCheckedItemPosition());
                categoryDeleteProcessor.deleteCategory(type);
            }
        });
        dc_builder.setNegativeButton(R.string.dialog_cancel, null);
        dc_builder.create().show();
    }

    /**
     * Shows nothing for a null selection. For a Category named A the fields start as A and empty;
     * for a Subcategory B under A they start as A and B.
     */
    public void showRenameCategoryDialog(Context context, CategoryBase selectedCategory, ICategoryRenameProcessor categoryRenameProcessor) {
        if (selectedCategory == null) return;

        AlertDialog.Builder nc_builder = new AlertDialog.Builder(context);
        nc_builder.setTitle(R.string.dialog_rename_cat_caption);
        nc_builder.setMessage(R.string.dialog_rename_cat_message);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.category_add_dialog, null);

        boolean isCategory = selectedCategory instanceof Category;
        String catName = isCategory ? selectedCategory.getName() : ((Subcategory) selectedCategory).getParentCategory();
        String subcatName = isCategory ? "" : selectedCategory.getName();

        final EditText catNameEdit = (EditText) view.findViewById(R.id.editTextCategoryName);
        catNameEdit.setText(catName);
        final EditText subcatNameEdit = (EditText) view.findViewById(R.id.editTextSubcategoryName);
        subcatNameEdit.setText(subcatName);

        nc_builder.setView(view);
        nc_builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String catName = catNameEdit.getText().toString();
                String subcatName = subcatNameEdit.getText().toString();
                // The processor gets the edited names and must work out what changed, since the
                // old names are not passed.
                categoryRenameProcessor.renameCategory(catName, subcatName);
            }
        });
        nc_builder.setNegativeButton(R.string.dialog_cancel, null);
        nc_builder.create().show();
    }

    /**
     * Maps 0 to DeleteCategoryOnly and 1 to DeleteCategoryWithData; any other value, including 2
     * or a negative "nothing checked" position, falls back to DeleteCategoryData.
     */
    private ICategoryGateway.DeleteCategoryType getChoose(int checkedItemPosition) {
        if (checkedItemPosition == 0) {
            return ICategoryGateway.DeleteCategoryType.DeleteCategoryOnly;
        } else if (checkedItemPosition == 1) {
            return ICategoryGateway.DeleteCategoryType.DeleteCategoryWithData;
        } else {
            return ICategoryGateway.DeleteCategoryType.DeleteCategoryData;
        }
    }

    private String getCategoryNameForCreation(CategoryBase category) {
        if (category == null) {
            return null;
        }
        if (category instanceof Category) {
            return category.getName();
        } else {
            return ((Subcategory) category).getParentCategory();
        }
    }

    /**
     * Callbacks run on the UI thread from the dialog's OK button.
     */
    public interface ICategoryDeleteProcessor {
        void deleteCategory(ICategoryGateway.DeleteCategoryType categoryType);
    }

    public interface ICategoryRenameProcessor {
        void renameCategory(String categoryName, String subCategoryName);
    }

    public interface ICategoryAddProcessor {
        void addCategory(String categoryName, String subCategoryName);
    }
}
