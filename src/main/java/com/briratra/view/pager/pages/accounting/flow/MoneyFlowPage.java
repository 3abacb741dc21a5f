/*
 * Provides the shared page for recording a money flow. It keeps the selected account and category
 * and adds a record through the subclass's addFlow. Context menus on the edit-account and
 * edit-category buttons open dialogs, and each dialog wraps its change in a TaskWithSaveAndSync
 * passed to doTaskAndSave. Subclasses supply the category list, category type and picker, and
 * store the selected category in page state. A CategorySelectListenerState, created in onCreate
 * and replaced from the saved bundle when one exists, records whether the page must listen for a
 * category choice. The page registers when the picker opens and unregisters once a category
 * arrives.
 */
package com.briratra.view.pager.pages.accounting.flow;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.favorite.FlowOperationHeader;
import com.briratra.model.data.gateway.ICategoryGateway;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.utils.KeyboardHide;
import com.briratra.view.categories.ICategorySelectListener;
import com.briratra.view.pager.DecimalDigitsInputFilter;
import com.briratra.view.pager.pages.ManageCategoryDialogBuilder;
import com.briratra.view.pager.pages.accounting.PageWithTextLinks;
import com.briratra.view.pager.pages.accounting.SyncPage;
import com.briratra.view.pager.pages.accounting.category.ICategoryManager;
import com.briratra.view.pager.pages.accounting.listenerstate.CategorySelectListenerState;

import java.util.Calendar;
import java.util.List;

public abstract class MoneyFlowPage extends PageWithTextLinks<FlowOperationHeader> implements View.OnClickListener, ICategorySelectListener, ICategoryManager {
    /**
     * Account menu ids run 10 to 13 and category ids 20 to 23, so the two menus never share an id.
     * Each item also carries the page id as its group.
     */
    private final int AddAccountMenuId = 10;
    private final int DeleteAccountMenuId = AddAccountMenuId + 1;
    private final int ChangeBalanceMenuId = AddAccountMenuId + 2;
    private final int RenameAccountMenuId = AddAccountMenuId + 3;

    private final int AddCategoryMenuId = 20;
    private final int DeleteCategoryMenuId = AddCategoryMenuId + 1;
    /**
     * Id 22 is left package-visible and is not added to the category menu built here, so the
     * numbering leaves room for it between delete (21) and rename (23).
     */
    final int ChangeBudgetMenuId = AddCategoryMenuId + 2;
    private final int RenameCategoryMenuId = AddCategoryMenuId + 3;

    /**
     * Base for the add and rename account tasks. The dialog sets accountName before the task runs,
     * and taskIsValid reports false while no name has been set.
     */
    private abstract class EditAccountTask extends SyncPage.TaskWithSaveAndSync {
        String accountName;

        EditAccountTask(SyncPage page) {
            super(page);
        }

        void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        @Override
        protected boolean taskIsValid() {
            return accountName != null;
        }
    }

    private ImageButton editCatButton;
    private ImageButton editAccountButton;

    CategoryBase selectedCategory;

    private static final String ChangeCategoryListenerStateKey = "change_category_listener_state";

    private Button changeCategoryButton;

    private CategorySelectListenerState categorySelectListenerState;

    /**
     * Returns false when no account is selected, the text does not parse as a double, or the data
     * file throws. A flag picks between replacing the initial balance and correcting the current
     * balance. For example, "-15.5" with the flag off calls correctBalance(-15.5, account). The
     * error toast goes through runOnUiThread so it shows on the UI thread whichever thread runs
     * the task.
     */
    final boolean changeBalance(String balanceStr, boolean isChangeInitialBalance) {
        String account = getSelectedAccount();
        if (account == null)
            return false;
        try {
            double value = Double.parseDouble(balanceStr);
            try {
                if (isChangeInitialBalance) {
                    changeInitialBalance(value, account);
                } else
                    changeBalanceByCorrection(value, account);
                return true;
            } catch (MofixException e) {
                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show());
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void changeBalanceByCorrection(double value, String account) throws MofixException {
        dataFile.correctBalance(value, account);
    }

    private void changeInitialBalance(double value, String account) throws MofixException {
        dataFile.changeInitialBalance(value, account);
    }

    protected abstract void addCategory(String category, String subcategory) throws MofixException;

    protected abstract void addFlow(Calendar date, String sumStr, CategoryBase selectedCategory, String description, String selectedAccount) throws MofixException;

    /**
     * Adapts the subclass's throwing addCategory to the boolean ICategoryManager contract: a
     * MofixException is printed and turned into false.
     */
    @Override
    public boolean addNewCategory(String category, String subcategory) {
        try {
            addCategory(category, subcategory);
            return true;
        } catch (MofixException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The record is written with the category currently held in selectedCategory and the selected
     * account. A MofixException is shown as a long toast and yields false, so the caller can tell
     * the record was not added.
     */
    @Override
    protected boolean addRecord(Calendar date, String sumStr, String description) {
        String account = getSelectedAccount();
        try {
            addFlow(date, sumStr, selectedCategory, description, account);
        } catch (MofixException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void initChangeCategoryButton(View view) {
        changeCategoryButton = (Button) view.findViewById(R.id.buttonChangeCategory);
        // Hides the keyboard first, then marks the state as needing a listener and registers
        // before the picker opens, so the chosen category reaches setSelectedCategory.
        changeCategoryButton.setOnClickListener(view1 -> {
            KeyboardHide.hideKeyboard(getActivity(), this);
            categorySelectListenerState.setNeedToRegisterAsListener();
            categorySelectListenerState.registerListener(getActivity(), this);
            initiateChangingCategory();
        });
    }

    protected abstract void initiateChangingCategory();

    private void renameAccount(String accountName) {
        dataFile.renameAccount(getSelectedAccount(), accountName);
    }

    /**
     * Runs from both initOnViewCreated and onViewStateRestored. With no bundle, the state made in
     * onCreate stays. With a bundle lacking the key, a fresh state is used. In every other case
     * the listener is registered again for the current activity.
     */
    private void restoreCategorySelectState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        categorySelectListenerState = (CategorySelectListenerState) savedInstanceState.getSerializable(ChangeCategoryListenerStateKey);
        if (categorySelectListenerState == null)
            categorySelectListenerState = new CategorySelectListenerState();
        categorySelectListenerState.registerListener(getActivity(), this);
    }

    /**
     * Reloads the category from page state against the current category list and shows it. When
     * the list cannot be read, the exception is only printed and the previous selection stays.
     */
    private void restoreSelectedCat() {
        try {
            selectedCategory = loadCategoryFromState(getCategories());
            setCategory(selectedCategory);
        } catch (MofixException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whether or not a category is selected; with none selected nothing is deleted.
     */
    @Override
    public boolean deleteCategory(ICategoryGateway.DeleteCategoryType type) {
        if (selectedCategory == null)
            return true;
        dataFile.deleteCat(type, selectedCategory, getCategoryType());
        return true;
    }

    AccountingPeriod getAccountingPeriod() {
        return settingsService.getAccountingPeriod();
    }

    protected abstract List<Category> getCategories() throws MofixException;

    protected abstract CategoryType getCategoryType();

    @Override
    protected int getLayoutId() {
        return R.layout.page_money_flow;
    }

    /**
     * The position string is passed to the data file along with the selected account. Nothing
     * happens when no account is selected.
     */
    final void deleteAcc(String position) {
        String account = getSelectedAccount();
        if (account == null)
            return;
        dataFile.deleteAcc(position, account);
    }

    /**
     * Category-select state is restored before the buttons are wired. Both edit buttons get this
     * page as click listener and are registered for context menus, so a click opens the menu built
     * in onCreateContextMenu.
     */
    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        super.initOnViewCreated(view, savedInstanceState);
        restoreCategorySelectState(savedInstanceState);
        editCatButton = (ImageButton) view.findViewById(R.id.buttonEditCategory);
        editCatButton.setOnClickListener(this);
        editAccountButton = (ImageButton) view.findViewById(R.id.buttonEditAccount);
        editAccountButton.setOnClickListener(this);
        initChangeCategoryButton(view);
        registerForContextMenu(editAccountButton);
        registerForContextMenu(editCatButton);
    }

    protected abstract CategoryBase loadCategoryFromState(List<Category> categories);

    /**
     * Order matters: the account list is refreshed before the category is reloaded, and the fields
     * view is rebuilt last from both.
     */
    @Override
    public void notifyMe() {
        super.notifyMe();
        updateAccount();
        restoreSelectedCat();
        reInitFieldsView();
    }

    /**
     * Both edit buttons open their own context menu on a plain click, not only on a long press.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == editCatButton) {
            getActivity().openContextMenu(view);
        } else if (view == editAccountButton) {
            getActivity().openContextMenu(view);
        }
    }

    /**
     * Android hands context item selections to each fragment in turn. Items whose group is not
     * this page's id return false so another page can handle them. Any item of this page's group
     * returns true, even an id not matched below. Changing the balance needs a selected account;
     * without one a warning toast is shown instead of the dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        if (item.getGroupId() != getPageId()) {
            return false;
        }
        int id = item.getItemId();
        if (id == AddAccountMenuId) {
            showAddAccountDialog();
        } else if (id == ChangeBalanceMenuId) {
            if (getSelectedAccount() == null) {
                Toast.makeText(getActivity(), R.string.save_warning_2, Toast.LENGTH_LONG).show();
            } else {
                showChangeAccountBalanceDialog();
            }
        } else if (id == DeleteAccountMenuId) {
            showDeleteAccountDialog();
        } else if (id == RenameAccountMenuId) {
            showRenameAccountDialog();
        } else if (id == AddCategoryMenuId) {
            showAddCategoryDialog();
        } else if (id == DeleteCategoryMenuId) {
            showDeleteCategoryDialog();
        } else if (id == RenameCategoryMenuId) {
            showRenameCategoryDialog();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categorySelectListenerState = new CategorySelectListenerState();
    }

    /**
     * The order arguments 0 to 3 and 0 to 2 fix the display order of each menu. The group id ties
     * each item back to this page in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.buttonEditAccount) {
            menu.add(getPageId(), AddAccountMenuId, 0, R.string.menu_add_account);
            menu.add(getPageId(), DeleteAccountMenuId, 1, R.string.menu_delete_account);
            menu.add(getPageId(), ChangeBalanceMenuId, 2, R.string.menu_change_balance);
            menu.add(getPageId(), RenameAccountMenuId, 3, R.string.menu_rename_account);
        } else if (v.getId() == R.id.buttonEditCategory) {
            menu.add(getPageId(), AddCategoryMenuId, 0, R.string.menu_add_category);
            menu.add(getPageId(), DeleteCategoryMenuId, 1, R.string.menu_delete_category);
            menu.add(getPageId(), RenameCategoryMenuId, 2, R.string.menu_rename_category);
        }
    }

    /**
     * Unregisters without changing the stored state, so a pending category choice survives in the
     * state saved for the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        categorySelectListenerState.unregisterListenerWithoutChangingState(getActivity(), this);
    }

    /**
     * Saves the listener state so a category picker left open across recreation can re-register
     * this page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ChangeCategoryListenerStateKey, categorySelectListenerState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreCategorySelectState(savedInstanceState);
    }

    /**
     * New accounts start with a balance of 0.0. The result is always true.
     */
    private boolean saveAccount(String accountName) {
        dataFile.addAccount(accountName, 0.0);
        return true;
    }

    private void showAddAccountDialog() {
        showEditAccountDialog("", R.string.dialog_new_account_caption, R.string.dialog_new_account_message,
                new EditAccountTask(this) {
                    @Override
                    protected void doTask() {
                        saveAccount(accountName);
                    }
                });
    }

    private void showAddCategoryDialog() {
        // The dialog hands the entered names to the processor. The processor runs addNewCategory
        // inside a save-and-sync task, and the current selection is passed to the dialog.
        ManageCategoryDialogBuilder.ICategoryAddProcessor processor = (category, subcategory) -> doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                addNewCategory(category, subcategory);
            }
        });
        ManageCategoryDialogBuilder builder = new ManageCategoryDialogBuilder();
        builder.showAddCategoryDialog(getActivity(), processor, selectedCategory);
    }

    /**
     * One dialog serves both balance changes: the radio button decides whether the initial balance
     * is replaced or the current balance is corrected.
     */
    private void showChangeAccountBalanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_change_account_balance_caption);
        builder.setMessage(R.string.dialog_change_account_balance_message);

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View balanceEnterView = factory.inflate(R.layout.account_balance_edit_dialog, null);
        final EditText balanceEdit = (EditText) balanceEnterView.findViewById(R.id.editTextBalance);
        final RadioButton radioButton = (RadioButton) balanceEnterView.findViewById(R.id.radioButtonChangeInitialBalance);
        // On one specific device model the field uses the phone input type instead of the numeric
        // one.
        if (Build.MODEL.equals("ST27i")) {
            balanceEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            // These flags are separate bits, so adding them equals OR-ing them. The field accepts
            // signed decimal numbers such as -12.5.
            balanceEdit.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        final InputFilter inputFilter = new DecimalDigitsInputFilter(2);
        balanceEdit.setFilters(new InputFilter[]{inputFilter});

        builder.setView(balanceEnterView);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, whichButton) -> {
            // A comma becomes a point so Double.parseDouble accepts both separators, e.g. "12,50"
            // becomes "12.50", which parses to 12.5. The text and radio state are read before the
            // field is cleared, and the task uses those copies.
            String balanceStr = balanceEdit.getText().toString().replace(",", ".");
            boolean isChangeInitialBalanceSelected = radioButton.isChecked();
            balanceEdit.setText("");
            doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
                @Override
                protected void doTask() {
                    changeBalance(balanceStr, isChangeInitialBalanceSelected);
                }
            });
        });
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, whichButton) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers the choices from the delete_account_chose array as a single-choice list.
     */
    private void showDeleteAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.dialog_delete_acc_caption);
        final ListView chooseView = new ListView(getActivity());
        String[] choseVariants = getResources().getStringArray(R.array.delete_account_chose);
        ArrayAdapter<String> adaptor = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, choseVariants);
        chooseView.setAdapter(adaptor);
        chooseView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        builder.setView(chooseView);
        // The first choice is checked in advance, so getCheckedItemPosition gives a valid index
        // even if the user taps OK at once.
        chooseView.setItemChecked(0, true);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, whichButton) -> {
            // The checked index is passed on as a string. For example, choosing the second entry
            // calls deleteAcc("1").
            int elemPos = chooseView.getCheckedItemPosition();
            doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
                @Override
                protected void doTask() {
                    deleteAcc(Integer.toString(elemPos));
                }
            });
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDeleteCategoryDialog() {
        ManageCategoryDialogBuilder.ICategoryDeleteProcessor processor = type -> doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                deleteCategory(type);
            }
        });
        ManageCategoryDialogBuilder builder = new ManageCategoryDialogBuilder();
        builder.showDeleteCategoryDialog(getActivity(), processor);

    }

    /**
     * Shared by add and rename. The text field starts with initAccountName: empty for add, the
     * current name for rename. On OK, the entered text, possibly empty, becomes the task's account
     * name before doTaskAndSave runs it.
     */
    private void showEditAccountDialog(String initAccountName, int titleId, int messageId, final EditAccountTask task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        final EditText accEditText = new EditText(getActivity());
        accEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        accEditText.setText(initAccountName);
        builder.setView(accEditText);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, whichButton) -> {
            String accName = accEditText.getText().toString();
            task.setAccountName(accName);
            doTaskAndSave(task);
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Does nothing when no account is selected, so renameAccount always gets a current name to
     * replace.
     */
    private void showRenameAccountDialog() {
        if (getSelectedAccount() == null)
            return;
        EditAccountTask task = new EditAccountTask(this) {
            @Override
            protected void doTask() {
                renameAccount(accountName);
            }
        };
        showEditAccountDialog(getSelectedAccount(), R.string.dialog_rename_account_caption, R.string.dialog_rename_account_message, task);
    }

    private void showRenameCategoryDialog() {
        ManageCategoryDialogBuilder.ICategoryRenameProcessor processor = (category, subcategory) -> doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                renameSelectedCategory(category, subcategory);
            }
        });
        ManageCategoryDialogBuilder builder = new ManageCategoryDialogBuilder();
        builder.showRenameCategoryDialog(getActivity(), selectedCategory, processor);
    }

    /**
     * Builds the replacement with the same kind and category type as the selection, keeping the
     * subcategory level when one is selected, with both numeric fields zero. It reads
     * selectedCategory, so a category must be selected. The category the data file returns is
     * stored in page state, and restoreSelectedCat then reloads it from the fresh category list.
     */
    @Override
    public void renameSelectedCategory(String category, String subcategory) {
        CategoryBase newCategory;
        if (selectedCategory instanceof Subcategory) {
            newCategory = new Subcategory(category, selectedCategory.getCategoryType(), subcategory, 0, 0);
        } else {
            newCategory = new Category(category, selectedCategory.getCategoryType(), 0, 0);
        }
        CategoryBase renamedCategory = (dataFile.renameCategory(selectedCategory, newCategory));
        saveCategoryInState(renamedCategory);
        restoreSelectedCat();
    }

    public void requestFocus() {
        sumEdit.requestFocus();
    }

    protected abstract void saveCategoryInState(CategoryBase category);

    /**
     * A null category is ignored and the previous selection stays. When an accounting period is
     * set, the button shows the spannable display string, with budget shown if the setting asks
     * for it. Otherwise it shows the plain display name. The choice is then saved in page state.
     */
    protected void setCategory(CategoryBase category) {
        if (category == null)
            return;
        selectedCategory = category;
        if (settingsService.getAccountingPeriod() != AccountingPeriod.No) {
            changeCategoryButton.setText(selectedCategory.getSpannableDisplayString(getActivity(), settingsService.needToShowExpenseCategoriesBudget()));
        } else {
            changeCategoryButton.setText(selectedCategory.getDisplayName());
        }
        saveCategoryInState(selectedCategory);
    }

    @Override
    protected void setFlowSpecificData() {
        saveCategoryInState(selectedCategory);
    }

    /**
     * The picker's answer arrives here. The page unregisters first so it stops listening once a
     * category is chosen.
     */
    @Override
    public void setSelectedCategory(CategoryBase category) {
        categorySelectListenerState.unregisterListener(getActivity(), this);
        setCategory(category);
    }

    /**
     * After the base update, the category is reloaded from state and the open-data-file link
     * refreshed.
     */
    @Override
    protected void update() {
        super.update();
        restoreSelectedCat();
        updateOpenDataFileLink();
    }
}
