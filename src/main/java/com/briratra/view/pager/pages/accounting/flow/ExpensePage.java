/*
 * Expense tab of the accounting pager. It maps the base flow page's save and load hooks onto the
 * expense slots of the shared state, and points the category, sheet and record calls at the
 * expense parts of the data file. It also adds a context menu entry that changes the selected
 * category's budget. That change runs through doTaskAndSave as a save-and-sync task.
 */
package com.briratra.view.pager.pages.accounting.flow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.settings.TabType;
import com.briratra.view.categories.expense.ExpenseCatSelectDialog;
import com.briratra.view.pager.DecimalDigitsInputFilter;
import com.briratra.view.pager.pages.accounting.SyncPage;

import java.util.Calendar;
import java.util.List;

public class ExpensePage extends FlowPageWithFavoriteOperations implements View.OnClickListener
{
	@Override
	public int getPageId()
	{
		// The ordinal also serves as the context menu group id, which lets onContextItemSelected
		// ignore items created by other pages.
		return TabType.Expense.ordinal();
	}

	@Override
	protected void saveDate(Calendar date)
	{
		state.setExpenseDate(date);
	}

	@Override
	protected Calendar getSavedDate()
	{
		return state.getExpenseDate();
	}

	@Override
	protected void saveSelectedAccount(int position)
	{
		state.setExpenseAccount(position);
	}

	@Override
	protected int getSavedAccount()
	{
		return state.getExpenseAccount();
	}

	@Override
	protected void saveSum(float expenseSum)
	{
		state.setExpenseSum(expenseSum);
	}

	@Override
	protected Float getSavedSum()
	{
		return state.getExpenseSum();
	}

	@Override
	protected void saveDescription(String description)
	{
		state.setExpenseDescription(description);
	}

	@Override
	protected String getFlowDescription()
	{
		return state.getExpenseDescription();
	}

	@Override
	protected void saveCategoryInState(CategoryBase category)
	{
		state.setExpenseSelectedCategory(category);
	}

	@Override
	protected CategoryBase loadCategoryFromState(List<Category> categories)
	{
		return state.getExpenseSelectedCategory(categories);
	}

	@Override
	protected FlowType getFlowType() { return FlowType.Expense; }

	@Override
	protected String getFlowStringIdentifier() { return "expense"; }

	@Override
	protected CategoryType getCategoryType() { return CategoryType.Expense; }

	@Override
	protected List<Category> getCategories() throws MofixException
	{
		// The category list depends on the accounting period and on the billing day from settings.
		return dataFile.getExpenseCats(getAccountingPeriod(), settingsService.getBillingDay());
	}

	@Override
	protected FlowSheetWithVarFields getFlowSheet() { return dataFile.getSheetExpense(); }

	@Override
	protected void addCategory(String category, String subcategory) throws MofixException
	{
		dataFile.addExpenseCat(category, subcategory);
	}

	@Override
	protected void initiateChangingCategory()
	{
		ExpenseCatSelectDialog dialog = new ExpenseCatSelectDialog();
		dialog.show(getFragmentManager(), "expense_cat");
	}

	@Override
	protected void clearFlow() { state.clearExpense(); }

	@Override
	protected void addFlow(Calendar date, String sumStr, CategoryBase category, String description, String selectedAccount) throws MofixException
	{
		// Additional values are read before the fields are cleared. If addExpense throws, the
		// fields keep their text.
		dataFile.addExpense(date, sumStr, category, description, selectedAccount, getAdditionalValues());
		clearAdditionalFields();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		int viewId = v.getId();
		// The budget entry is added only for the category edit button, at order 2 in the menu.
		if (viewId == R.id.buttonEditCategory)
			menu.add(getPageId(), ChangeBudgetMenuId, 2, getString(R.string.menu_change_budget));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Context item selections reach each fragment until one returns true, so items from other
		// pages' groups are passed on with false.
		if (item.getGroupId() != getPageId()) return false;
		super.onContextItemSelected(item);
		int menuId = item.getItemId();

		// ChangeBudgetMenuId is the budget entry added in onCreateContextMenu.
		if  (menuId == ChangeBudgetMenuId)
		{
			if (selectedCategory == null)
				Toast.makeText(getActivity(), R.string.save_warning_4, Toast.LENGTH_LONG).show();
			else showChangeCategoryBudgetDialog();
		}
		// Consumes every item of this page's group, including ones handled only by the base class.
		return true;
	}


	/**
	 * Text that does not parse, including an empty string, stores Double.MAX_VALUE, which the
	 * dialog shows as an empty budget. Example: "12.5" stores 12.5, "" stores Double.MAX_VALUE.
	 */
	private void changeCategoryBudget(String budgetText)
	{
		try
		{
			double budget = Double.parseDouble(budgetText);
			dataFile.changeExpenseCatBudget(budget, selectedCategory);
		}
		catch (NumberFormatException e)
		{
			dataFile.changeExpenseCatBudget(Double.MAX_VALUE, selectedCategory);
		}
	}

	protected void showChangeCategoryBudgetDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setTitle(R.string.dialog_change_category_budget_caption);
		alertDialog.setMessage(R.string.dialog_change_category_budget_message);

		final EditText input = new EditText(getActivity());
		// This device model gets a phone keypad instead of the signed decimal number type used on
		// other devices.
		if (Build.MODEL.equals("ST27i"))
		{
			input.setInputType(InputType.TYPE_CLASS_PHONE);

		}
		else
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2) });
		// Reached only with a selected category, since onContextItemSelected checks for null
		// before opening the dialog.
		double budget = selectedCategory.getBudget();  
		if (budget == Double.MAX_VALUE) input.setText("");
		else input.setText(Double.toString(budget));
		
		alertDialog.setView(input); 	
		alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Commas become dots so Double.parseDouble accepts them, for example "3,5" becomes
				// "3.5". The text is captured before the field is cleared.
				final String budgetText = input.getText().toString().replace(",", ".");
				input.setText("");

				SyncPage.TaskWithSaveAndSync changeCategoryBudgetAndSave = new SyncPage.TaskWithSaveAndSync(ExpensePage.this)
				{
					@Override
					protected void doTask() {
						changeCategoryBudget(budgetText);
					}
				};
				doTaskAndSave(changeCategoryBudgetAndSave);
			}
		});

		// The empty listener means cancel just closes the dialog.
		alertDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.create().show();
	}
}
