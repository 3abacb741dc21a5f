/*
 * Base screen for editing an SMS template. It opens the data file, then fills a flow-type spinner,
 * two account spinners and a category button, and leaves saving and building the template text to
 * subclasses through saveTemplate and updateTemplateField. init must succeed before initBaseViews,
 * because the account spinners are filled from the opened file. The selected flow type drives the
 * rest of the screen. It switches between the destination-account row and the category row, picks
 * which category list and selection dialog apply, and decides what getCategories returns.
 */
package com.briratra.view.sms.template;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.DataFileAccessManager;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.sms.TemplateHelper;
import com.briratra.view.categories.ICategorySelectListener;
import com.briratra.view.categories.expense.ExpenseCatSelectDialogWithoutBalance;
import com.briratra.view.categories.profit.ProfitCatSelectDialogWithoutBalance;
import com.briratra.view.cloud.ICloudGatewayActivity;
import com.briratra.view.cloud.SynchronizedTaskExecutor;
import com.briratra.view.main.CloudGatewayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class TemplateBaseActivity extends CloudGatewayActivity
		implements IDataFilePresenter, ICategorySelectListener, SynchronizedTaskExecutor.ISyncAdapter {

	protected EditText name;
	protected EditText template;
	protected Spinner srcAccount;
	protected Spinner dstAccount;
	protected DataFile file;
	protected ArrayAdapter<String> srcAccountsAdapter;
	protected ArrayAdapter<String> dstAccountsAdapter;
	/**
	 * Null until a category is chosen; init resets it, and setSelectedCategory never sets it back
	 * to null.
	 */
	protected CategoryBase selectedCategory;
	private FlowTypeAdapter flowTypeAdapter;
	private Spinner typeSpinner;
	private LinearLayout dstAccountLayout;
	private LinearLayout categoriesLinLayout;
	private Button changeCategoryButton;
    protected CloudSettings cloudSettings;
    private SynchronizedTaskExecutor synchronizedTaskExecutor;

	/**
	 * Returns false after showing an error toast when the data file cannot be opened; file is
	 * assigned only on success, so later reads such as initAccounts depend on a true result.
	 */
	protected boolean init() {
        selectedCategory = null;
        synchronizedTaskExecutor = new SynchronizedTaskExecutor(this);
        cloudSettings = new CloudSettings(this);
		StringHelper.init(getApplicationContext());
		try {
			DataFileManager dataFileManager = new DataFileManager(getApplicationContext());
			dataFileManager.createDataFileIfNotExists();
			DataFileAccessManager dataFileAccessManager = new DataFileAccessManager(this);
			file = dataFileAccessManager.openOrRestore(this, null, null);
			return true;
		} catch (IOException e) {
			Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void doPostTask() {

	}

	/**
	 * Hands the task to the executor created in init, so this must not be called before init.
	 */
	public void doTask(SynchronizedTaskExecutor.Task task) {
		synchronizedTaskExecutor.startTask(false, task);
	}

	@Override
	public void doUpdate() {

	}

	/**
	 * Returns the expense or profit categories for the selected flow type. A Transfer or null
	 * type, or a MofixException while reading, gives an empty list instead, so callers can iterate
	 * without null checks.
	 */
	List<Category> getCategories() {
		try {
			FlowType type = getSelectedType();
			if (type == FlowType.Expense) {
				return file.getExpenseCats();
			}
			if (type == FlowType.Profit) {
				return file.getProfitCats();
			}
		} catch (MofixException e) {
			// nothing to do
		}
		return new ArrayList<>();
	}

	@Override
	public ICloudGatewayActivity getCloudGatewayActivity() {
		return this;
	}

	@Override
	public Activity getHostingActivity() {
		return this;
	}

	/**
	 * Maps the spinner position to a FlowType through flowTypeAdapter, so the spinner and this
	 * adapter must stay paired as initTypes sets them.
	 */
	protected FlowType getSelectedType() {
		int typePosition = typeSpinner.getSelectedItemPosition();
		return flowTypeAdapter.getType(typePosition);
	}

	protected String getSelectedTypeAsString() {
		return (String) typeSpinner.getSelectedItem();
	}

	/**
	 * Must run after the content view is set and after a successful init: findViewById needs the
	 * layout, and initAccounts reads account names from file.
	 */
	protected void initBaseViews() {
		name = findViewById(R.id.edit_name);
		srcAccount = findViewById(R.id.spinner_account_src);
		dstAccount = findViewById(R.id.spinner_account_dst);
		dstAccountLayout = findViewById(R.id.dstAccountLinLayout);
		categoriesLinLayout = findViewById(R.id.categoriesLinLayout);
		template = findViewById(R.id.text_template);
		typeSpinner = findViewById(R.id.spinner_type);
		initTypes();
		initChangeCategoryButton();
		initAccounts();
	}

	/**
	 * If reading names fails, the list stays empty and both spinners get an adapter built from
	 * an empty list.
	 */
	private void initAccounts() {
		List<String> allAccountsNames = new ArrayList<>();
		try {
			allAccountsNames = file.getAccountNames();
		} catch (MofixException e) {
			e.printStackTrace();
		}
		srcAccountsAdapter = initAccountsSpinner(srcAccount, allAccountsNames);
		dstAccountsAdapter = initAccountsSpinner(dstAccount, allAccountsNames);
	}

	/**
	 * Each spinner gets its own adapter over the given list, so the source and destination
	 * selections stay independent.
	 */
	private ArrayAdapter<String> initAccountsSpinner(Spinner spinner, List<String> allAccountsNames) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				allAccountsNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return adapter;
	}

	private void initChangeCategoryButton() {
		changeCategoryButton = findViewById(R.id.buttonChangeCategory);
		// Starts blank and shows a category name only after setSelectedCategory accepts a
		// category.
		changeCategoryButton.setText("");
		changeCategoryButton.setOnClickListener(view -> initiateChangingCategory());
	}

	/**
	 * Transfers have no category, so the button does nothing for them or when no type is selected;
	 * otherwise the expense or profit dialog is shown under one fixed tag.
	 */
	private void initiateChangingCategory() {
		FlowType flowType = getSelectedType();
		if (flowType == null || flowType == FlowType.Transfer) {
			return;
		}
		DialogFragment dialog = flowType == FlowType.Expense ? new ExpenseCatSelectDialogWithoutBalance()
				: new ProfitCatSelectDialogWithoutBalance();
		dialog.show(getSupportFragmentManager(), "template_category");
	}

	private void initTypes() {
		flowTypeAdapter = new FlowTypeAdapter(this);
		typeSpinner.setAdapter(flowTypeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String item = flowTypeAdapter.getItem(position);
				// Transfer is detected by comparing the item label with the tab_transfer string,
				// ignoring case, not by FlowType. A transfer shows the destination-account row and
				// hides the category row, and any other type does the reverse.
				if (item.equalsIgnoreCase(parent.getContext().getResources().getString(R.string.tab_transfer))) {
					setViewsVisibility(true);
				}else{
					setViewsVisibility(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	@Override
	public boolean needToSync(boolean closing) {
		// For example, with auto sync off and sync-before-close on, this returns true only when
		// closing is true; with auto sync on it returns true either way.
		return cloudSettings.needToAutoSync() || (closing && cloudSettings.needToSyncBeforeClose());
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void refreshViewWithFileReloading() {
	}

	protected abstract boolean saveTemplate();

	/**
	 * A null or empty name leaves the current selection; otherwise the position is looked up by
	 * exact match in the adapter's list of names.
	 */
	protected void selectAccount(Spinner spinner, ArrayAdapter<String> adapter, String account) {
		if (account == null || account.length() == 0) {
			return;
		}
		spinner.setSelection(adapter.getPosition(account));
	}

	protected void selectType(FlowType type) {
		int position = flowTypeAdapter.getTypePosition(type);
		typeSpinner.setSelection(position);
	}

	private void setViewsVisibility(boolean isTransfer) {
		dstAccountLayout.setVisibility(isTransfer ? View.VISIBLE : View.GONE);
		categoriesLinLayout.setVisibility(isTransfer ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setSelectedCategory(CategoryBase category) {
		if (category == null) {
			return;
		}
		selectedCategory = category;
		changeCategoryButton.setText(category.getDisplayName());
		updateTemplateField();
	}

	/**
	 * Returns the first category of the current type that TemplateHelper marks as an SMS category,
	 * or null if there is none.
	 */
	private Category tryToFindSmsCategory() {
		for (Category category : getCategories()) {
			if (TemplateHelper.isSmsCategory(category)) {
				return category;
			}
		}
		return null;
	}

	/**
	 * If no SMS category is found, setSelectedCategory ignores the null and the earlier selection
	 * remains, but updateTemplateField still runs; when one is found, updateTemplateField runs
	 * both inside setSelectedCategory and here.
	 */
	protected void tryToSelectSmsCategory() {
		setSelectedCategory(tryToFindSmsCategory());
		updateTemplateField();
	}

	protected abstract void updateTemplateField();
}
