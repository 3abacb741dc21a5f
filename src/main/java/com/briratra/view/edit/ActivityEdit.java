/*
 * Loads one expense, profit or transfer record from the data file, using the type and row carried
 * in the intent extras, and lets the user change its date, sum, description, accounts, category
 * and additional fields. In Edit mode the values are written back over the same row; in
 * EditAndCopy mode they are added as a new record. Start-up runs onCreate, then
 * initWorkWithDataFile, which opens the file and resolves the record, then initViews, which builds
 * the layout for its type, then updateData, which fills the controls. The account, category,
 * calculator and date dialogs report back through callbacks that update the index fields,
 * selectedCategory, the sum text or the record's date. The save menu item validates the input,
 * applies doEdit, backs up and saves the file, and returns the record's type and row as the
 * activity result, with a download before and an upload after when auto-sync is on.
 */
package com.briratra.view.edit;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.backup.BackupCreator;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.DataFileAccessManager;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.accounts.AccountDisplay;
import com.briratra.view.accounts.AccountSelectDialog;
import com.briratra.view.accounts.AccountSelectHelper;
import com.briratra.view.accounts.IAccountSelectListener;
import com.briratra.view.calc.CalculatorDialog;
import com.briratra.view.calc.CalculatorManager;
import com.briratra.view.calc.ICalculatorResultListener;
import com.briratra.view.categories.ICategorySelectListener;
import com.briratra.view.categories.expense.ExpenseCatSelectDialog;
import com.briratra.view.categories.profit.ProfitCatSelectDialog;
import com.briratra.view.main.CloudGatewayActivity;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.DecimalDigitsInputFilter;
import com.briratra.view.pager.pages.accounting.description.DictionaryAutoFillAdapter;
import com.briratra.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder;
import com.briratra.view.utils.DataFileRefresher;
import com.briratra.view.utils.DateUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * ActivityEdit.
 * Функция:
 * Редактирование и добавление операций и переводов.
 */

public class ActivityEdit extends CloudGatewayActivity implements View.OnClickListener, IDataFilePresenter, IAccountSelectListener, DynamicAdditionalFieldControlsBuilder.IAdditionalInputFocusRequester, DynamicAdditionalFieldControlsBuilder.FieldsEditor, ICalculatorResultListener, ICategorySelectListener
{
    private Button dateButton;
    private EditText sumEdit;
    private Button changeAccountButton;
    private Button changeSrcAccountButton;
    private Button changeDstAccountButton;
    private ImageButton calcButton;
    private Button cancelButton;
    private AutoCompleteTextView editTextDescription;

    /**
     * Positions in the list from getAccountNames. Only accountIndex is used for expense and profit
     * records, and only the source and destination pair for transfers.
     */
    private int accountIndex = 0;
    private int srcAccountIndex = 0;
    private int dstAccountIndex = 0;

    /**
     * Record being edited, resolved from the intent extras. The date picker writes its new date
     * straight into it, so save reads the date from here.
     */
    private AccountingRecord item;
    private DateFormat dateFormatter;
    /**
     * Id of the account button that opened the account dialog, remembered so
     * setDialogSelectedAccount knows which of the three indices to update.
     */
    private int pressedAccountButtonId;
    private DataFile dataFile;
    private CalculatorDialog calcDialog;
    private EditorLauncher.EditMode editMode;
    private Button changeCategoryButton;
    private BackupCreator backupCreator;
    /**
     * Category chosen for an expense or profit record and passed to doEdit. It stays null for
     * transfers.
     */
    private CategoryBase selectedCategory;
    /**
     * Values loaded from the data file for the record. save builds its own list from the inputs
     * instead of using this field.
     */
    private List<AdditionalFieldValue> additionalValues;
    private CalculatorManager calculatorManager;
    private List<DynamicAdditionalFieldControlsBuilder.FieldInput> additionalInputs;
    private DynamicAdditionalFieldControlsBuilder controlsBuilder;

    /**
     * Edit overwrites the record at item's row index, while EditAndCopy appends a new record and
     * leaves the original untouched. Flow records use account and selectedCategory, and transfers
     * use srcAccount and dstAccount; the parameters that do not apply arrive as null.
     */
    private void doEdit(Calendar cal, String amount, String descr,
                        String account, String srcAccount, String dstAccount,
                        List<AdditionalFieldValue> additionalValues) throws MofixException
    {
        if (editMode == EditorLauncher.EditMode.Edit) {
            switch (item.getFlowType()) {
                case Expense: {
                    dataFile.editExpense(item.getRecordIndex(), cal, amount,
                            selectedCategory, descr, account, additionalValues);
                } break;
                case Profit: {
                    dataFile.editProfit(item.getRecordIndex(), cal, amount,
                            selectedCategory, descr, account, additionalValues);
                } break;
                case Transfer: {
                    dataFile.editTransfer(item.getRecordIndex(), cal, amount,
                            srcAccount, dstAccount, descr, additionalValues);
                } break;
            }
        } else if (editMode == EditorLauncher.EditMode.EditAndCopy) {
            switch (item.getFlowType()){
                case Expense: {
                    dataFile.addExpense(cal, amount, selectedCategory, descr, account, additionalValues);
                } break;
                case Profit: {
                    dataFile.addProfit(cal, amount, selectedCategory, descr, account, additionalValues);
                } break;
                case Transfer: {
                    dataFile.addTransfer(cal, amount, srcAccount, dstAccount, descr, additionalValues);
                } break;
            }
        }
    }

    /**
     * The result bundle holds item's type and row. In EditAndCopy mode that is the row of the
     * source record.
     */
    private void finishWithResult()
    {
        Intent data = new Intent();
        data.putExtras(EditorLauncher.getBundleWithRecordData(item));
        setResult(RESULT_OK, data);
        finish();
    }

    private String getAccountByIndex(int index)
    {
        return AccountSelectHelper.getSelectedAccount(dataFile, index);
    }

    /**
     * Case-insensitive linear search. For example, with accounts ["Cash", "Card"] the name "card"
     * gives 1, while an unknown name or an empty list gives 0, so the first account is shown.
     */
    private int getAccountIndex(String account)
    {
        List<String> accList = getAccounts();
        for (int i=0; i<accList.size(); ++i)
        {
            if (account.equalsIgnoreCase(accList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * On a MofixException this returns an empty list, so getAccountIndex falls back to index 0.
     */
    private List<String> getAccounts()
    {
        try {
            return dataFile.getAccountNames();
        } catch (MofixException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Casts item to FlowRecord, so it is only called for expense and profit records. It loads the
     * category list for the accounting period and billing day from the settings and swaps the
     * record's category for the matching instance from that list. If loading fails, it returns the
     * record's own category.
     */
    private CategoryBase getCategory() {
        AccountingPeriod period = getSettings().getAccountingPeriod();
        int billingDay = getSettings().getBillingDay();
        CategoryBase category = ((FlowRecord) item).getCategory();
        List<Category> cats;
        try {
            if (item.getFlowType() == FlowType.Expense) {
                cats = dataFile.getExpenseCats(period, billingDay);
            } else {
                cats = dataFile.getProfitCats(period, billingDay);
            }
            return searchCategory(category, cats);
        } catch (MofixException e) {
            e.printStackTrace();
            return category;
        }
    }

    private void initAccountButton(String account)
    {
        setAccount(getAccountIndex(account));
    }

    /**
     * Builds one input control per existing field of the flow type's sheet inside the
     * additionalFields layout, then rereads the record's values and copies each into the input
     * with the same field id. It stops early when there are no inputs or no values.
     */
    private void initAdditionalFields(FlowType type)
    {
        LinearLayout additionalLayout = (LinearLayout) findViewById(R.id.additionalFields);
        //в редакторе всегда пустой словарь
        additionalInputs = controlsBuilder.addExistingFields(this, dataFile.getFlowSheet(type), additionalLayout, new HashMap<>());
        additionalValues = dataFile.getAdditionalValues(this, type, item.getRecordIndex());
        if(additionalInputs.size() == 0 || additionalValues.size() == 0) {
            return;
        }
        for(AdditionalFieldValue additionalValue: additionalValues){
            setAdditionalField(additionalValue);
        }
    }

    private void initDescriptionField()
    {
        editTextDescription = (AutoCompleteTextView) findViewById(R.id.edit_descr);
        setDescriptionAutoFill();
    }

    private void initDstAccountButton(String account)
    {
        setDstAccount(getAccountIndex(account));
    }

    private void initSrcAccountButton(String account)
    {
        setSrcAccount(getAccountIndex(account));
    }

    /**
     * The layout depends on the type. Expense and profit get one account button and a category
     * button; transfers get source and destination buttons, so the buttons of the other layout
     * stay null.
     */
    private void initViews(FlowType type)
    {
        if (type == FlowType.Profit || type == FlowType.Expense) {
            setContentView(R.layout.activity_edit);
            changeAccountButton = (Button) findViewById(R.id.buttonChangeAccount);
            changeAccountButton.setOnClickListener(this);

            changeCategoryButton = (Button) findViewById(R.id.buttonChangeCategory);
            // The button must be found before setSelectedCategory writes the category text onto
            // it.
            setSelectedCategory(getCategory());
            changeCategoryButton.setOnClickListener(view -> initiateChangingCategory());

        } else if (type == FlowType.Transfer) {
            setContentView(R.layout.activity_edit_transfer);
            changeSrcAccountButton = (Button) findViewById(R.id.buttonChangeSrcAccount);
            changeSrcAccountButton.setOnClickListener(this);

            changeDstAccountButton = (Button) findViewById(R.id.buttonChangeDstAccount);
            changeDstAccountButton.setOnClickListener(this);
        }

        // Sum, date, cancel, calculator and description views exist in both layouts, so they are
        // bound after either setContentView.
        sumEdit = (EditText) findViewById(R.id.edit_sum);
        sumEdit.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
        dateButton = (Button) findViewById(R.id.edit_button_date);
        dateButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.edit_button_cancel);
        cancelButton.setOnClickListener(this);

        calcButton = (ImageButton) findViewById(R.id.button_calc);
        calcButton.setOnClickListener(this);

        initDescriptionField();

        if (Build.MODEL.equals("ST27i")) { // для этой модели сумма вводится с телефонной клавиатуры
            sumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // Runs last because it needs the additionalFields container from the layout set above.
        initAdditionalFields(type);
    }

    /**
     * Called from onCreate and again from onStorageAccessGranted. It creates the data file if it
     * is missing and opens or restores it. On an IOException, missing extras or an unresolved
     * record it logs or shows a toast and returns before initViews, so the screen never gets the
     * edit layout.
     */
    private void initWorkWithDataFile()
    {
        try {
            new DataFileManager(getApplicationContext()).createDataFileIfNotExists();
            DataFileAccessManager dataFileAccess = new DataFileAccessManager(this);
            dataFile = dataFileAccess.openOrRestore(this, this, this);
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        Bundle data = getIntent().getExtras();
        if (data == null) {
            FileLogger.logMessage("Bundle for edit is null");
            return;
        }

        // A missing edit mode key gives Edit.
        editMode = EditorLauncher.getEditMode(data);
        try {
            item = EditorLauncher.getRecordFromIntent(getIntent(), dataFile);
            if (item == null) {
                FileLogger.logMessage("Failed to find item");
                return;
            }
            additionalValues = dataFile.getAdditionalValues(this, item.getFlowType(), item.getRecordIndex());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Medium date style in the device locale, used by updateDate for the date button text.
        dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // Views must exist before updateData writes into them.
        initViews(item.getFlowType());
        updateData();
    }

    /**
     * With auto-sync on, the activity finishes inside the upload callback whatever the status is;
     * otherwise it finishes at once.
     */
    private void postSave(){
        if(needToAutoSync()) {
            upload(status -> finishWithResult());
        } else {
            finishWithResult();
        }
    }

    /**
     * Checks run in order: an empty sum, then a transfer whose source and destination indices are
     * equal. Each failure shows a toast and returns false, which leaves the activity open. doEdit
     * changes the data before the storage state is checked, and the backup is taken before
     * saveAndUpdate writes the file. postSave is reached only when every step succeeds.
     */
    private boolean save()
    {
        if (sumEdit.length() == 0) {
            Toast.makeText(this, R.string.save_warning_enter_amount, Toast.LENGTH_LONG).show();
            return false;
        }
        if ((item.getFlowType() == FlowType.Transfer) && (srcAccountIndex == dstAccountIndex)) {
            Toast.makeText(this, R.string.save_warning_3, Toast.LENGTH_LONG).show();
            return false;
        }
       
        // The date comes from item because the date picker stores its choice there rather than in
        // a field.
        Calendar cal = item.getDate();
        
        // A comma decimal separator becomes a dot, so "12,50" is passed on as "12.50".
        String amount = sumEdit.getText().toString().replace(",", ".");
        String account = null;
        String srcAccount = null;
        String dstAccount = null;

        // FlowRecord means expense or profit with one account; anything else is handled as a
        // transfer with two accounts.
        if (item instanceof FlowRecord) {
            account = getAccountByIndex(accountIndex);
        } else {
            srcAccount = getAccountByIndex(srcAccountIndex);
            dstAccount = getAccountByIndex(dstAccountIndex);
        }

        String descr = editTextDescription.getText().toString();

        // This local list, read from the current inputs, shadows the field of the same name.
        List<AdditionalFieldValue> additionalValues = controlsBuilder.getAdditionalValues(additionalInputs);
        try {
            doEdit(cal, amount, descr, account, srcAccount, dstAccount, additionalValues);
        } catch (MofixException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        try {
            backupCreator.makeBackup();
            dataFile.saveAndUpdate(this);
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (XlsxException e) {
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            return false;
        }
        postSave();
        return true;
    }

    /**
     * With auto-sync on, the file is downloaded and refreshed first, and if the refresh fails
     * nothing is saved. The boolean from save is ignored; closing happens only through postSave on
     * success.
     */
    private void saveAndClose()
    {
        if(needToAutoSync()) {
            download(status -> {
                boolean refreshed = DataFileRefresher.refresh(this);
                if(!refreshed) {
                    return;
                }
                save();
            });
        } else {
            save();
        }
    }

    /**
     * Any category that is not a Category is cast to Subcategory. A null from the lookup falls
     * back to the record's own category.
     */
    private CategoryBase searchCategory(CategoryBase category, List<Category> cats) {
        CategoryBase result = category instanceof Category ?
                searchCategoryInternal((Category)category, cats):
                searchSubcategoryInternal((Subcategory) category,cats);
        return result == null ? category : result;
    }

    /**
     * Matches by equals and returns the list's instance, or the argument when nothing matches.
     */
    private Category searchCategoryInternal(Category category, List<Category> cats)
    {
        for (Category c: cats) {
            if (c.equals(category)) {
                return c;
            }
        }
        return category;
    }

    /**
     * Takes the first category that contains the subcategory and looks it up there by name; it
     * returns the argument when no category contains it.
     */
    private Subcategory searchSubcategoryInternal(Subcategory subcategory, List<Category> cats)
    {
        for (Category c: cats) {
            if(c.containsCategory(subcategory))
            {
                return c.getSubcategoryByName(subcategory.getName());
            }
        }
        return subcategory;
    }

    private void setAccount(int index)
    {
        accountIndex = index;
        showAccountOnButton(changeAccountButton, index);
    }

    /**
     * Shared by the three account setters, which store the index first and then show the account's
     * name on the given button.
     */
    private void showAccountOnButton(Button btn, int index)
    {
        String account = getAccountByIndex(index);
        btn.setText(AccountDisplay.getAccountDisplaySpannedText(account, this));
    }

    /**
     * Only the first input with a matching field id is filled; a value whose field has no input is
     * ignored.
     */
    private void setAdditionalField(AdditionalFieldValue additionalValue)
    {
        int fieldId = additionalValue.getAdditionalField().getFieldId();
        for(DynamicAdditionalFieldControlsBuilder.FieldInput input: additionalInputs) {
            if (input.getFieldId() == fieldId) {
                input.getFieldInput().setText(additionalValue.getValue());
                break;
            }
        }
    }

    /**
     * Suggestions come from the descriptions of this flow type with their frequencies, capped by
     * the auto-fill count setting. A threshold of 1 shows them after the first typed character.
     */
    private void setDescriptionAutoFill() {
        DictionaryAutoFillAdapter adapter =
            new DictionaryAutoFillAdapter(
                    dataFile.getAllDescriptionsWithFrequency(item.getFlowType()),
                    "",
                    getSettings().getAutoFillCount());
        editTextDescription.setThreshold(1);
        editTextDescription.setAdapter(adapter);
    }

    private void setDstAccount(int index)
    {
        dstAccountIndex = index;
        showAccountOnButton(changeDstAccountButton, index);
    }

    private void setSrcAccount(int index)
    {
        srcAccountIndex = index;
        showAccountOnButton(changeSrcAccountButton, index);
    }

    /**
     * Used both for the initial sum and for the calculator result, so both are formatted the same
     * way by NumberPresenter.
     */
    private void setSum(double sum)
    {
        sumEdit.setText(NumberPresenter.getString(sum));
    }

    private void showCalculatorDialog()
    {
        calculatorManager.showCalculatorDialog(calcDialog, sumEdit);
    }

    /**
     * The dialog opens on the record's current date. The callback fetches item.getDate again,
     * changes only year, month and day, so the time fields stay as they were, and stores the
     * result with setDate before refreshing the button. Months are zero-based, as in Calendar.
     */
    private void showDateDialog()
    {
        Calendar cal = item.getDate();
        
        DatePickerDialog dpd = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar cal1 = item.getDate();
            cal1.set(Calendar.YEAR, year);
            cal1.set(Calendar.MONTH, monthOfYear);
            cal1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            item.setDate(cal1);
            updateDate();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The calendar style follows the user setting.
        if (getSettings().showDateDialogAsCalendar()) {
            DateUtils.setDatePickerDialogAsCalendar(dpd);
        }
        dpd.show();
    }

    /**
     * Runs once the views are set up and fills sum, description and accounts from item. Only the date is
     * stored on item before saving.
     */
    private void updateData()
    {
        updateDate();
        setSum(item.getSumValue());
        editTextDescription.setText(item.getDescription());
        // A FlowRecord has one account; otherwise the record is cast to TransferRecord and both
        // account buttons are set.
        if (item instanceof FlowRecord) {
            FlowRecord flowItem = (FlowRecord) item;
            initAccountButton(flowItem.getAccount());
        } else {
            TransferRecord transferItem = (TransferRecord) item;
            initSrcAccountButton(transferItem.getSrcAccount());
            initDstAccountButton(transferItem.getDstAccount());
        }
    }

    private void updateDate()
    {
        Calendar cal = item.getDate();
        dateButton.setText(dateFormatter.format(cal.getTime()));
    }

    /**
     * Empty: field definitions are not changed from this screen.
     */
    @Override
    public void changeField(int position, String fieldName, FieldType fieldType) {
    }

    @Override
    public void deleteField(int position) {
    }

    /**
     * Gives the auto-fill dictionary for one additional field, taken from the sheet of the
     * record's flow type.
     */
    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(int fieldId)
    {
        return dataFile.getFieldDictionaryWithFrequency(this, item.getFlowType(), fieldId);
    }

    /**
     * The chosen index comes back through setDialogSelectedAccount.
     */
    protected void initiateChangingAccount()
    {
        new AccountSelectDialog().show(getSupportFragmentManager(), "change_account");
    }

    /**
     * Profit records get the profit category dialog and all others the expense dialog. The choice
     * comes back through setSelectedCategory.
     */
    protected void initiateChangingCategory()
    {
        (item.getFlowType() == FlowType.Profit  ?
                new ProfitCatSelectDialog(): new ExpenseCatSelectDialog())
                .show(getSupportFragmentManager(), "select_category");
    }
    
    @Override
    public void onClick(View v)
    {
        // The three account buttons share one path; the id tells the dialog callback which index
        // to change.
        if (v.getId() == R.id.buttonChangeSrcAccount || v.getId() == R.id.buttonChangeDstAccount ||
            v.getId() == R.id.buttonChangeAccount)
        {
            pressedAccountButtonId = v.getId();
            initiateChangingAccount();
        }
        else if (v == dateButton) {
            showDateDialog();
        }
        else if (v == cancelButton) {
            finish();
        }
        else if (v == calcButton) {
            showCalculatorDialog();
        }
    }

    /**
     * The helpers are created before initWorkWithDataFile because view setup uses controlsBuilder,
     * and save later uses backupCreator and calculatorManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainActivity.setLanguage(this, MainActivity.getLanguage());
        backupCreator = new BackupCreator(this);
        calculatorManager = new CalculatorManager(this, getSupportFragmentManager());
        // This activity serves as both the focus requester and the fields editor for the builder.
        controlsBuilder = new DynamicAdditionalFieldControlsBuilder(this, this, false);
        StringHelper.init(getApplicationContext());
        initWorkWithDataFile();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public void onFileUpdated() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            saveAndClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Reruns the whole start-up once storage access is granted.
     */
    @Override
    protected boolean onStorageAccessGranted() {
        initWorkWithDataFile();
        return true;
    }

    @Override
    public void refreshViewWithFileReloading() {

    }

    /**
     * Moves focus to the first additional input and reports false when there are none.
     */
    @Override
    public boolean requestAdditionalInputFocus() {
        if(additionalInputs.size() == 0){
            return false;
        }
        additionalInputs.get(0).getFieldInput().requestFocus();
        return true;
    }

    @Override
    public void setCalculatedResult(double sum)
    {
        setSum(sum);
    }

    /**
     * An index for an unknown button id is ignored.
     */
    @Override
    public void setDialogSelectedAccount(int index)
    {        
        if (pressedAccountButtonId == R.id.buttonChangeAccount) {
            setAccount(index);
        } else if (pressedAccountButtonId == R.id.buttonChangeSrcAccount) {
            setSrcAccount(index);
        } else if (pressedAccountButtonId == R.id.buttonChangeDstAccount) {
            setDstAccount(index);
        }
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        // A null category keeps the previous selection and button text.
        if (category == null) return;
        selectedCategory = category;
        changeCategoryButton.setText(category.getSpannableDisplayString(this, false));
    }
}
