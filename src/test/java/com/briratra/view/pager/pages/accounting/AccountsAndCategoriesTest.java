/*
 * Works the account and category context menus of the expense page through helpers from
 * PagesTestBase, which open a menu item, fill the dialog, and confirm it. After each step, file()
 * reloads the data file from storage, so assertions read what was saved. The tests cover five
 * flows. Accounts are added, picked, and renamed. A balance is corrected by a correction income or
 * by changing the initial balance. An account's records are deleted, and then the account itself.
 * Categories are added, renamed, and deleted, and an expense budget is set and cleared.
 */
package com.briratra.view.pager.pages.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The account and category context menus of a money page and their select dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountsAndCategoriesTest extends PagesTestBase {

    /**
     * Reloads before returning, so every check sees the saved file, not state cached by the page.
     */
    private DataFile file() throws Exception {
        DataFile.reloadDataFile(activity);
        return DataFile.getInstance(activity);
    }

    /**
     * Returns null when no expense category has that name, which the tests use to check a deletion
     * or rename.
     */
    private Category expenseCategory(String name) throws Exception {
        for (Category category : file().getExpenseCats()) if (category.getName().equals(name)) return category;
        return null;
    }

    @Test
    public void accountAddedSelectedAndRenamed() throws Exception {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        contextItem(page, R.id.buttonEditAccount, R.string.menu_add_account);
        typeInDialog(0, "Bank");
        ok();
        assertEquals(Arrays.asList("Cash", "Bank"), file().getAccountNames());

        click(page, R.id.buttonChangeAccount);
        choose("Bank");
        // Rename acts on the account now selected on the page; Bank was picked just above, so Cash
        // stays as it is.
        contextItem(page, R.id.buttonEditAccount, R.string.menu_rename_account);
        typeInDialog(0, "Card");
        ok();
        assertEquals(Arrays.asList("Cash", "Card"), file().getAccountNames());
    }

    /**
     * Opens the same balance dialog as a correction but ticks the initial-balance option, so no
     * correction record is written.
     */
    private void changeInitialBalance(ExpensePage page, String total) {
        contextItem(page, R.id.buttonEditAccount, R.string.menu_change_balance);
        typeInDialog(R.id.editTextBalance, total);
        ((RadioButton) dialog().findViewById(R.id.radioButtonChangeInitialBalance)).setChecked(true);
        ok();
    }

    @Test
    public void balanceCorrectedOrInitialBalanceChanged() throws Exception {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        contextItem(page, R.id.buttonEditAccount, R.string.menu_change_balance);
        typeInDialog(R.id.editTextBalance, "100");
        ok();
        // With no option ticked, the wanted balance of 100 is reached by one income of 100 in the
        // correction category.
        List<AccountingRecord> incomes = records(FlowType.Profit);
        assertEquals(1, incomes.size());
        assertEquals(100, incomes.get(0).getSumValue(), 0.001);
        assertEquals(activity.getString(R.string.correction_category),
                ((FlowRecord) incomes.get(0)).getCategory().getName());

        changeInitialBalance(page, "150");
        // The total becomes 150 without a new income, so the initial balance absorbs the 50 above
        // the existing 100, and there is still one profit record.
        assertEquals(150, file().getAccountBal("Cash", true).doubleValue(), 0.001);
        assertEquals(1, records(FlowType.Profit).size());

        // the wanted total equals the flows' 100, so the initial balance becomes 0
        changeInitialBalance(page, "100");
        assertEquals(100, file().getAccountBal("Cash", true).doubleValue(), 0.001);
    }

    @Test
    public void accountRecordsOrAccountDeleted() throws Exception {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        type(page, R.id.edit_sum, "5");
        save();
        contextItem(page, R.id.buttonEditAccount, R.string.menu_delete_account);
        // Option 2 of the delete choices removes the account's records but keeps the account; the
        // expense of 5 saved above is gone.
        choose(activity.getResources().getStringArray(R.array.delete_account_chose)[2]);
        ok();
        assertTrue(records(FlowType.Expense).isEmpty());
        assertEquals(Arrays.asList("Cash"), file().getAccountNames());

        contextItem(page, R.id.buttonEditAccount, R.string.menu_delete_account);
        // Confirming without choosing an option deletes the account itself, which leaves no
        // accounts.
        ok();
        assertTrue(file().getAccountNames().isEmpty());
    }

    @Test
    public void categoryAddedRenamedAndDeleted() throws Exception {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        contextItem(page, R.id.buttonEditCategory, R.string.menu_add_category);
        typeInDialog(R.id.editTextCategoryName, "Fun");
        ok();
        assertTrue(expenseCategory("Fun") != null);

        click(page, R.id.buttonChangeCategory);
        // Renaming works on the category selected on the page, so Fun is chosen first.
        choose("Fun");
        contextItem(page, R.id.buttonEditCategory, R.string.menu_rename_category);
        typeInDialog(R.id.editTextCategoryName, "Leisure");
        ok();
        assertTrue(expenseCategory("Fun") == null && expenseCategory("Leisure") != null);

        contextItem(page, R.id.buttonEditCategory, R.string.menu_delete_category);
        ok();
        // Food is still present, so the delete removed only the selected category.
        assertTrue(expenseCategory("Leisure") == null && expenseCategory("Food") != null);
    }

    @Test
    public void expenseBudgetSetAndCleared() throws Exception {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        click(page, R.id.buttonChangeCategory);
        // The budget item acts on the selected category, here Home.
        choose("Home");
        contextItem(page, R.id.buttonEditCategory, R.string.menu_change_budget);
        typeInDialog(0, "300");
        ok();
        assertEquals(300, expenseCategory("Home").getBudget(), 0.001);

        contextItem(page, R.id.buttonEditCategory, R.string.menu_change_budget);
        typeInDialog(0, "");
        ok();
        // An empty budget is stored as Double.MAX_VALUE, the value a cleared budget is read back
        // as.
        assertEquals(Double.MAX_VALUE, expenseCategory("Home").getBudget(), 0);
    }
}
